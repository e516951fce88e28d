/*
 * Translates AdMob full-screen content events for an interstitial into calls on the listener of
 * the owning AdMobMediationInterstitialAd. The listener is read through the outer reference on
 * every event, so once destroy has cleared it, later events are dropped. A click is reported as
 * leaving the application, an impression as displayed and a dismissal as closed. A show failure
 * becomes a display error built by the outer ad's factory.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AdMobInterstitialFullScreenContentCallback extends FullScreenContentCallback {

    /**
     * The interstitial wrapper whose package-private listener, factory and loaded ad this callback
     * reads and updates directly.
     */
    final AdMobMediationInterstitialAd outer;

    AdMobInterstitialFullScreenContentCallback(AdMobMediationInterstitialAd outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onAdClicked() {
        if (AdMobInterstitialFullScreenContentCallback.this.outer.mediationInterstitialAdListener != null) {
            AdMobInterstitialFullScreenContentCallback.this.outer.mediationInterstitialAdListener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (AdMobInterstitialFullScreenContentCallback.this.outer.mediationInterstitialAdListener != null) {
            AdMobInterstitialFullScreenContentCallback.this.outer.mediationInterstitialAdListener.onAdClosed();
        }
        // The loaded ad is dropped even when no listener is set, so a later show on the outer
        // wrapper finds no ad and returns without action.
        AdMobInterstitialFullScreenContentCallback.this.outer.interstitialAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        if (AdMobInterstitialFullScreenContentCallback.this.outer.mediationInterstitialAdListener != null) {
            // AdMob's code and message are passed, with the interstitial's error context, to the
            // factory, which builds the SDK error the listener receives.
            AdMobInterstitialFullScreenContentCallback.this.outer.mediationInterstitialAdListener.onAdFailedToDisplay(outer.adMobMediationFactory.convertFullScreenContentCallbackToZalneliaAdsError(adError.getCode(), adError.getMessage(), AdMobMediationInterstitialAd.ERROR_CONTEXT));
        }
    }

    @Override
    public void onAdImpression() {
        if (AdMobInterstitialFullScreenContentCallback.this.outer.mediationInterstitialAdListener != null) {
            AdMobInterstitialFullScreenContentCallback.this.outer.mediationInterstitialAdListener.onAdDisplayed();
        }
    }
}
