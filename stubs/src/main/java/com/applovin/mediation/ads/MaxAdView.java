// Stand-in for the AppLovin MAX SDK (ad service): a banner; a load fills it with a solid colour,
// unless its ad unit id means no fill.
package com.applovin.mediation.ads;

import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import adnetworkstub.AdNetworkStub;

public final class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(AppLovinSdk.current().getContext());
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Each call loads once; MAX banners also refresh by themselves, which this stub never does.
     */
    public void loadAd() {
        AdNetworkStub.post(() -> {
            // Unlike MAX, which loads a banner whether or not a listener is set, this stub shows
            // nothing without one.
            if (listener == null) {
                return;
            }
            if (AdNetworkStub.isNoFill(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, format.getSize());
            removeAllViews();
            addView(AdNetworkStub.solidView(getContext(), Color.rgb(200, 60, 60)), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> listener.onAdClicked(ad));
            listener.onAdLoaded(ad);
            listener.onAdDisplayed(ad);
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
