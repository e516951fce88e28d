// Stand-in for the Audience Network SDK (ad service, not rebuilt): an interstitial, shown as a solid view over the activity.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import adnetworkstub.AdNetworkStub;

public class InterstitialAd extends AdBase<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        if (!isAdLoaded() || !(context instanceof Activity)) {
            return false;
        }
        AdNetworkStub.showFullScreen((Activity) context, () -> listener.onAdClicked(this), () -> listener.onInterstitialDismissed(this));
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        destroy();
        return true;
    }
}
