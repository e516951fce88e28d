// Stand-in for the Google Mobile Ads SDK (ad service): a banner view; a load fills it with a
// solid colour, unless its ad unit id means no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import adnetworkstub.AdNetworkStub;

public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private AdRequest request;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The request of the last load. */
    public AdRequest getRequest() {
        return request;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        AdNetworkStub.post(() -> {
            if (adListener == null) {
                return;
            }
            if (AdNetworkStub.isNoFill(adUnitId)) {
                adListener.onAdFailedToLoad(LoadAdError.noFill());
                return;
            }
            removeAllViews();
            addView(AdNetworkStub.solidView(getContext(), Color.rgb(40, 160, 70)), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> adListener.onAdClicked());
            adListener.onAdLoaded();
            adListener.onAdImpression();
        });
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
