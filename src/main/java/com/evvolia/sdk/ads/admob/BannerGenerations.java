/*
 * Ties each refresh of one banner view to its own creative in the run, so impressions, clicks and
 * paid values are credited to the response that produced them. A generation pairs a creative from
 * run.creative with the response that was showing when it opened. Only synchronized code reads or
 * replaces current. Ad callbacks pick or open a generation, then hand the real work to the main
 * executor.
 */
package com.evvolia.sdk.ads.admob;

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRefreshCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

final class BannerGenerations implements BannerAdEventCallback, BannerAdRefreshCallback {
    static final class Response {
        final String network;
        final String id;

        Response(String network, String id) {
            this.network = network == null ? "" : network;
            this.id = id == null ? "" : id;
        }
    }

    private static final class Generation {
        final BannerFlow.Run.Creative creative;
        final Response response;

        Generation(BannerFlow.Run.Creative creative, Response response) {
            this.creative = creative;
            this.response = response;
        }
    }

    private final BannerFlow.Run run;
    private final Executor main;
    private final Supplier<Response> showing;
    private final Runnable discard;
    /**
     * Null until start() or the first event opens a generation; after that it is only replaced,
     * never cleared.
     */
    private Generation current;

    BannerGenerations(
        BannerFlow.Run run,
        Executor main,
        Supplier<Response> showing,
        Runnable discard) {
        this.run = run;
        this.main = main;
        this.showing = showing;
        this.discard = discard;
    }

    synchronized void start() {
        if (current == null) open(showing.get());
    }

    private Generation open(Response r) {
        Generation g = new Generation(run.creative(new Object(), r.network, r.id), r);
        // current is set before loaded is posted, so an event arriving in between already resolves
        // to this generation.
        current = g;
        main.execute(() -> run.loaded(g.creative, discard));
        return g;
    }

    private synchronized Generation forEvent() {
        if (current == null) return open(showing.get());
        Response r = showing.get();
        // An empty id on either side counts as unknown and keeps the current generation; only two
        // non-empty, different ids open a new one. Example: current "a" and shown "b" opens a new
        // generation, while shown "" reuses "a".
        if (!r.id.isEmpty() && !current.response.id.isEmpty()
            && !r.id.equals(current.response.id)) return open(r);
        return current;
    }

    @Override
    public synchronized void onAdRefreshed() {
        // A new generation starts unless the shown response id matches the current one.
        Response r = showing.get();
        if (current == null || r.id.isEmpty() || !r.id.equals(current.response.id)) open(r);
    }

    @Override
    public void onAdFailedToRefresh(LoadAdError e) {
        // A refresh failure leaves current untouched; only the error code name and message are
        // forwarded.
        FullscreenEvent.Failure f = new FullscreenEvent.Failure(e.getCode().name(), e.getMessage());
        main.execute(() -> run.failed(f));
    }

    @Override
    public void onAdImpression() {
        BannerFlow.Run.Creative c = forEvent().creative;
        main.execute(c::impression);
    }

    @Override
    public void onAdClicked() {
        BannerFlow.Run.Creative c = forEvent().creative;
        main.execute(c::clicked);
    }

    @Override
    public void onAdPaid(AdValue value) {
        Generation g = forEvent();
        // The value fields are read here and the generation is captured now, so a later refresh
        // cannot move this payment to another response.
        long micros = value.getValueMicros();
        String currency = value.getCurrencyCode();
        int precision = GmaFullscreenGateway.precision(value.getPrecisionType());
        main.execute(() -> g.creative.paid(value, micros, currency, precision,
            g.response.network, g.response.id));
    }
}
