/*
 * Checks the consent state machine in ConsentFlow against a fake Gateway that only records each
 * completion callback, so the test itself decides when and how every consent step finishes. Each
 * published ConsentState goes into states, and the test reads the last one after a step completes.
 * One test covers a failed update ending the process without a form. The other covers close()
 * making later completions publish nothing and refusing new requests.
 */
package com.evvolia.sdk.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The consent rules the consent and privacy jobs rest on, with UMP's side played by the test. */
public class ConsentFlowTest {
    /**
     * Each list holds the completions passed to one gateway call in call order, so get(0) is the
     * first call still waiting for the test to finish it.
     */
    private final List<ConsentFlow.Completion> updates = new ArrayList<>();
    private final List<ConsentFlow.Completion> forms = new ArrayList<>();
    private final List<ConsentFlow.Completion> privacy = new ArrayList<>();
    private final List<ConsentState> states = new ArrayList<>();
    /**
     * Returned by the fake privacyOptions(), so a test must set it before the flow asks.
     */
    private ConsentState.PrivacyOptions options = ConsentState.PrivacyOptions.NOT_REQUIRED;
    /**
     * The listener is states::add, which makes the size of states a count of publications.
     * canRequestAds is always true here.
     */
    private final ConsentFlow flow = new ConsentFlow(new ConsentFlow.Gateway() {
        @Override public void update(ConsentFlow.Completion completion) { updates.add(completion); }
        @Override public void collect(ConsentFlow.Completion completion) { forms.add(completion); }
        @Override public void privacy(ConsentFlow.Completion completion) { privacy.add(completion); }
        @Override public boolean canRequestAds() { return true; }
        @Override public ConsentState.PrivacyOptions privacyOptions() { return options; }
    }, states::add);

    @Test
    public void aFailedUpdateEndsTheProcessWithoutAForm() {
        // The second request is refused while the first is still waiting on its update.
        assertTrue(flow.request());
        assertFalse(flow.request());
        // Finishes the pending update with a failure at the UPDATE stage and code 2.
        updates.get(0).complete(new ConsentState.Failure(ConsentState.Stage.UPDATE, 2, "offline"));
        ConsentState last = states.get(states.size() - 1);
        assertTrue(last.processEnded);
        assertEquals(2, last.failure.code);
        // The failed update never reaches collect, so no form is asked for.
        assertEquals(0, forms.size());
        assertFalse(flow.showPrivacyOptions());
        // Once the process has ended, a new request is accepted again.
        assertTrue(flow.request());
    }

    @Test
    public void lateCompletionsAfterCloseAreDropped() {
        // Set before request so the gateway reports privacy options as required for this run.
        options = ConsentState.PrivacyOptions.REQUIRED;
        flow.request();
        // A null completion finishes the update, then the form, with no failure object.
        updates.get(0).complete(null);
        forms.get(0).complete(null);
        assertTrue(flow.showPrivacyOptions());
        // Counts publications before close, so any state published later would show up as a larger
        // size.
        int published = states.size();
        flow.close();
        // This privacy completion arrives after close and must publish nothing.
        privacy.get(0).complete(null);
        assertEquals(published, states.size());
        assertFalse(flow.request());
    }
}
