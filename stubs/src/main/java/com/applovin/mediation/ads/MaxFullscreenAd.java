// Stand-in for the AppLovin MAX SDK (ad service): a full-screen ad that loads a plain ad (or no
// fill for an ad unit id that means it) and shows it as a solid view over the activity; a tap is
// a click and closes it.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdkUtils;

import adnetworkstub.AdNetworkStub;

public abstract class MaxFullscreenAd<L extends MaxAdListener> {
    private final String adUnitId;
    protected L listener;
    private MaxAd loaded;

    protected MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworkStub.post(() -> {
            if (AdNetworkStub.isNoFill(adUnitId)) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                }
                return;
            }
            loaded = new MaxAd(adUnitId, new AppLovinSdkUtils.Size(-1, -1));
            if (listener != null) {
                listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd(Activity activity) {
        MaxAd ad = loaded;
        if (ad == null || activity == null) {
            listener.onAdDisplayFailed(ad, new MaxError(-23, "The ad is not ready to show"));
            return;
        }
        loaded = null;
        AdNetworkStub.showFullScreen(activity, () -> listener.onAdClicked(ad), () -> {
            beforeHidden(ad);
            listener.onAdHidden(ad);
        });
        listener.onAdDisplayed(ad);
    }

    /** What the ad does as it closes, before it is hidden. */
    protected void beforeHidden(MaxAd ad) {
    }

    public void destroy() {
        loaded = null;
        listener = null;
    }
}
