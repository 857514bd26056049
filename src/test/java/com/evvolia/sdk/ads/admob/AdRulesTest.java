/*
 * Exercises the ad flow classes directly, with the test standing in for the ads SDK: it records
 * loads as attempts and banner runs and completes them by hand. Time comes from a settable clock
 * and consent from the allowed flag. Each test then checks the flow's results and states and the
 * ordered list of events it reported. It runs as plain JUnit, with every collaborator a lambda or
 * a small fake kept in fields.
 */
package com.evvolia.sdk.ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules the ad jobs rest on, with the ads SDK's side played by the test. */
public class AdRulesTest {
    /**
     * Kinds of reported events in order, plus the reward and rejection markers added by the fakes.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every load hands its attempt here; the test plays the SDK by calling loaded, loadFailed,
     * reward or dismissed on it.
     */
    private final List<FullscreenFlow.Attempt> attempts = new ArrayList<>();
    /**
     * Shared by every fullscreen flow of a test, which is how one flow's showing ad blocks
     * another's.
     */
    private final FullscreenLease lease = new FullscreenLease();
    private long now;
    /**
     * Backs both the fullscreen gate and the banner allowance, so a test can withdraw them
     * mid-flow.
     */
    private boolean allowed = true;

    private FullscreenFlow fullscreen(FullscreenEvent.Format format) {
        FullscreenFlow.Gate gate = new FullscreenFlow.Gate() {
            @Override public boolean canLoad() { return allowed; }
            @Override public boolean canShow() { return allowed; }
        };
        return new FullscreenFlow(format, "unit", "place", gate, attempts::add, lease, () -> now,
                event -> events.add(event.kind.name()), new FullscreenEvent.Transactions() {
                    @Override public void onPaid(FullscreenEvent.Paid paid) { }
                    @Override public void onReward(FullscreenEvent.Reward reward) { events.add("reward " + reward.amount); }
                });
    }

    private static final class Asset implements FullscreenFlow.Asset {
        boolean destroyed;
        RuntimeException failure;
        @Override public void show() { if (failure != null) throw failure; }
        @Override public void destroy() { destroyed = true; }
    }

    /**
     * Loads, then completes the newest attempt with a fresh asset, leaving the flow ready.
     */
    private Asset loaded(FullscreenFlow flow) {
        flow.load();
        Asset asset = new Asset();
        attempts.get(attempts.size() - 1).loaded(asset);
        return asset;
    }

    @Test
    public void aReadyAdExpiresAfterAnHour() {
        FullscreenFlow flow = fullscreen(FullscreenEvent.Format.INTERSTITIAL);
        Asset asset = loaded(flow);
        // One millisecond short of MAX_AGE_MS the ad is still ready, so a new load is refused as
        // BUSY.
        now += FullscreenFlow.MAX_AGE_MS - 1;
        assertEquals(FullscreenAd.Result.BUSY, flow.load());
        now++;
        // At exactly MAX_AGE_MS the show is refused as EXPIRED and the asset is destroyed, after
        // which a load starts again.
        assertEquals(FullscreenAd.Result.EXPIRED, flow.show());
        assertTrue(asset.destroyed);
        assertEquals(FullscreenAd.Result.STARTED, flow.load());
    }

    @Test
    public void onlyOneFullscreenAdShowsAtATime() {
        FullscreenFlow front = fullscreen(FullscreenEvent.Format.INTERSTITIAL);
        FullscreenFlow reward = fullscreen(FullscreenEvent.Format.REWARDED);
        loaded(front);
        loaded(reward);
        assertEquals(FullscreenAd.Result.STARTED, front.show());
        // Both flows hold the same lease, so the rewarded show is refused while the interstitial
        // shows, and its ad stays READY.
        assertEquals(FullscreenAd.Result.ANOTHER_AD_SHOWING, reward.show());
        assertEquals(FullscreenAd.State.READY, reward.state());
        attempts.get(0).dismissed();
        assertEquals(FullscreenAd.Result.STARTED, reward.show());
    }

    @Test
    public void withdrawnConsentDropsTheAdAndLateResultsOfDroppedAttempts() {
        FullscreenFlow flow = fullscreen(FullscreenEvent.Format.REWARDED);
        Asset ready = loaded(flow);
        flow.invalidateConsent();
        assertTrue(ready.destroyed);
        flow.load();
        flow.invalidateConsent();
        // This load makes attempt 2 the current one; attempt 1 belonged to the load dropped by the
        // second invalidateConsent.
        flow.load();
        Asset late = new Asset();
        attempts.get(1).loaded(late);
        attempts.get(1).loadFailed(new FullscreenEvent.Failure("NO_FILL", "late"));
        // A late asset for a dropped attempt is destroyed, and neither it nor the late failure
        // changes the state or reports anything.
        assertTrue(late.destroyed);
        assertEquals(FullscreenAd.State.LOADING, flow.state());
        attempts.get(2).loaded(new Asset());
        // Only the first load and attempt 2 report LOADED.
        assertEquals(List.of("LOADED", "LOADED"), events);
    }

    @Test
    public void aRewardIsGrantedOnceAndNeverAfterAFailedShow() {
        FullscreenFlow flow = fullscreen(FullscreenEvent.Format.REWARDED);
        loaded(flow);
        flow.show();
        attempts.get(0).reward("coins", 5);
        attempts.get(0).reward("coins", 5);
        attempts.get(0).dismissed();
        // The second ad's show throws, which reports SHOW_FAILED; its later reward of 7 is not
        // granted.
        loaded(flow).failure = new IllegalStateException("no window");
        flow.show();
        attempts.get(1).reward("coins", 7);
        assertEquals(List.of("LOADED", "reward 5", "DISMISSED", "LOADED", "SHOW_FAILED"), events);
    }

    private final List<BannerFlow.Run> runs = new ArrayList<>();
    private final List<Surface> surfaces = new ArrayList<>();
    /**
     * Each call creates and records a new surface, so surfaces.get(n) is the nth one the flow
     * asked for.
     */
    private final BannerFlow.Gateway gateway = () -> {
        Surface surface = new Surface();
        surfaces.add(surface);
        return surface;
    };

    private final class Surface implements BannerFlow.Surface {
        Runnable render;
        boolean visible;
        boolean destroyed;
        @Override public void load(BannerFlow.Run run) { runs.add(run); }
        @Override public void watchRender(Runnable check) { render = check; }
        @Override public void visible(boolean value) { visible = value; }
        @Override public void destroy() { destroyed = true; }
    }

    private BannerFlow banner() {
        return new BannerFlow(BannerEvent.Format.BANNER, "unit", "place", () -> allowed, gateway,
                event -> events.add(event.kind.name()), paid -> { });
    }

    private void bannerLoaded(int run) {
        BannerFlow.Run value = runs.get(run);
        // The runnable marks a creative the flow turns down.
        value.loaded(value.creative(new Object()), () -> events.add("rejected"));
    }

    @Test
    public void aBannerWaitsForSpaceAndLoadsOnceMeasured() {
        BannerFlow flow = banner();
        // A layout with no room leaves the banner waiting; the relayout with 320 and 50 starts the
        // load itself.
        flow.relayout(gateway, BannerLayout.select(BannerSize.banner(), 0, 0, 0, 0, 1));
        assertEquals(BannerSlot.Result.NO_SPACE, flow.load());
        assertEquals(BannerSlot.State.WAITING_FOR_SPACE, flow.state());
        assertEquals(BannerSlot.Result.STARTED,
                flow.relayout(gateway, BannerLayout.select(BannerSize.banner(), 320, 50, 0, 0, 1)));
        bannerLoaded(0);
        assertEquals(BannerSlot.State.READY, flow.state());
    }

    @Test
    public void aBannerThatDoesNotRenderIsReloadedOnce() {
        BannerFlow flow = banner();
        flow.load();
        bannerLoaded(0);
        flow.visible(true);
        assertTrue(surfaces.get(0).visible);
        // Running the render check destroys the first surface and starts a reload on a new one.
        surfaces.get(0).render.run();
        assertTrue(surfaces.get(0).destroyed);
        bannerLoaded(1);
        // The reloaded banner gets no render check, so a banner is retried only once.
        assertNull(surfaces.get(1).render);
        assertEquals(List.of("LOADED", "RENDER_RETRY", "LOADED"), events);
    }

    @Test
    public void withdrawnConsentDropsTheBannerAndRejectsLateCreatives() {
        BannerFlow flow = banner();
        flow.load();
        // Invalidating destroys the surface of the running load; its run stays in runs as index 0.
        flow.invalidate();
        assertTrue(surfaces.get(0).destroyed);
        flow.load();
        // The stale run 0 delivers its creative late; it is rejected and the flow keeps waiting on
        // run 1.
        bannerLoaded(0);
        assertEquals(BannerSlot.State.LOADING, flow.state());
        bannerLoaded(1);
        allowed = false;
        // With allowed false, becoming visible drops the ready banner and returns the flow to
        // IDLE.
        flow.visible(true);
        assertTrue(surfaces.get(1).destroyed);
        assertEquals(BannerSlot.State.IDLE, flow.state());
        assertEquals(List.of("rejected", "LOADED"), events);
    }

    @Test
    public void adsInitializeOnceAfterConsentAndReportToTheCurrentSessionOnly() {
        List<InitializationCoordinator.Completion> inits = new ArrayList<>();
        InitializationCoordinator process = new InitializationCoordinator(config("app"), inits::add);
        InitializationCoordinator.Session first =
                process.attach(config("app"), state -> events.add("first " + state.canLoadAds));
        first.onClose(() -> events.add("first closed"));
        first.consentChanged(false);
        assertEquals(0, inits.size());
        first.consentChanged(true);
        // A second session for the same app closes the first one, which reports nothing more.
        InitializationCoordinator.Session second = process.attach(config("app"),
                state -> events.add(state.initialization + " " + state.canLoadAds));
        second.consentChanged(true);
        inits.get(0).complete(Map.of(), null);
        // Consent from the second session does not start a second initialization.
        assertEquals(1, inits.size());
        // The second session hears the shared initialization in progress and then complete, with
        // ads allowed only once it completes.
        assertEquals(List.of("first false", "first false", "first closed", "INITIALIZING false", "COMPLETE true"),
                events);
        // The process is tied to one app config, so attaching another app's throws.
        assertThrows(IllegalArgumentException.class, () -> process.attach(config("other"), state -> { }));
    }

    @Test
    public void aPresentationIsLostOnceItsAdAndRecreatedActivitiesAreGone() {
        FullscreenPresentation presentation =
                new FullscreenPresentation(() -> events.add("candidate"), () -> events.add("lost"));
        Object ad = new Object(), page = new Object(), recreatedPage = new Object();
        presentation.adCreated(ad);
        presentation.otherCreated(page);
        presentation.otherDestroyed(page, true);
        presentation.hostReady(true);
        presentation.adDestroyed(ad, false);
        assertEquals(List.of(), events);              // the page is being recreated
        presentation.otherCreated(recreatedPage);
        presentation.otherDestroyed(recreatedPage, false);
        presentation.confirmLoss();
        // Once the recreated page is gone too, the loss becomes a candidate; confirming it twice
        // reports lost only once.
        presentation.confirmLoss();
        assertEquals(List.of("candidate", "lost"), events);
    }

    private static AdMobConfig config(String app) {
        return new AdMobConfig(app, AdMobConfig.Tag.UNSPECIFIED, AdMobConfig.Tag.UNSPECIFIED,
                AdMobConfig.ContentRating.UNSPECIFIED);
    }
}
