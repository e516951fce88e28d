// Stand-in for the Audience Network SDK (ad service, not rebuilt): a banner, shown as a solid view of its height.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final AdBase<AdListener> ad;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setBackgroundColor(Color.rgb(60, 90, 160));
        // Uses the size's value as pixels, while the real AdView treats it as dp.
        setMinimumHeight(adSize.height);
        ad = new AdBase<AdListener>(context, placementId) { };
    }

    public LoadAdConfig<AdListener> buildLoadAdConfig() {
        return ad.buildLoadAdConfig();
    }

    public void loadAd(LoadAdConfig<AdListener> config) {
        AdListener listener = config.listener;
        ad.loadAd(config.withAdListener(new AdListener() {
            public void onError(Ad a, AdError adError) { listener.onError(AdView.this, adError); }
            public void onAdLoaded(Ad a) { listener.onAdLoaded(AdView.this); }
            public void onAdClicked(Ad a) { }
            // This stub never reports a banner impression, unlike the real AdView.
            public void onLoggingImpression(Ad a) { }
        }));
        setOnClickListener(v -> listener.onAdClicked(this));
    }

    @Override
    public String getPlacementId() {
        return ad.getPlacementId();
    }

    @Override
    public boolean isAdLoaded() {
        return ad.isAdLoaded();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }
}
