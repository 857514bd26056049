// Stand-in for the Google Mobile Ads SDK (next-gen), an ad service not served here.
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;

/** Every request is filled: the creative is a plain solid block of the requested size. */
public final class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void loadAd(BannerAdRequest request, AdLoadCallback<BannerAd> callback) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        View creative = new View(getContext());
        creative.setBackgroundColor(Color.LTGRAY);
        addView(creative, new LayoutParams(Math.round(request.adSize.getWidth() * density),
                Math.round(request.adSize.getHeight() * density)));
        callback.onAdLoaded(new BannerAd());
    }

    public void destroy() { removeAllViews(); }
}
