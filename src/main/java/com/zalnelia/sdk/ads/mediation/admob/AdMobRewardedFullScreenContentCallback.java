/*
 * Forwards AdMob full-screen content events for a rewarded ad to the listener of the owning
 * AdMobMediationRewardedVideoAd. The listener is looked up on each event, so nothing is sent after
 * destroy has cleared it. Dismissal reports closed and drops the outer ad, and a show failure
 * becomes a display error built by the outer ad's factory. An impression is reported as displayed
 * and a click as leaving the application.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AdMobRewardedFullScreenContentCallback extends FullScreenContentCallback {

    /**
     * The rewarded wrapper whose package-private listener, factory and ad this callback reads and
     * updates.
     */
    final AdMobMediationRewardedVideoAd outer;

    AdMobRewardedFullScreenContentCallback(AdMobMediationRewardedVideoAd outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (AdMobRewardedFullScreenContentCallback.this.outer.mediationRewardedVideoListener != null) {
            AdMobRewardedFullScreenContentCallback.this.outer.mediationRewardedVideoListener.onAdClosed();
        }
        // The ad is cleared even when no listener is set, so a later show on the outer ad finds no
        // ad and returns without action.
        AdMobRewardedFullScreenContentCallback.this.outer.rewardedAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(final AdError adError) {
        if (AdMobRewardedFullScreenContentCallback.this.outer.mediationRewardedVideoListener != null) {
            // The factory turns AdMob's code and message into the SDK error, tagged with the
            // rewarded ad's error context.
            AdMobRewardedFullScreenContentCallback.this.outer.mediationRewardedVideoListener
                    .onAdFailedToDisplay(outer.adMobMediationFactory
                            .convertFullScreenContentCallbackToZalneliaAdsError(
                                    adError.getCode(),
                                    adError.getMessage(),
                                    AdMobMediationRewardedVideoAd.ERROR_CONTEXT
                            ));
        }
    }

    @Override
    public void onAdImpression() {
        if (AdMobRewardedFullScreenContentCallback.this.outer.mediationRewardedVideoListener != null) {
            AdMobRewardedFullScreenContentCallback.this.outer.mediationRewardedVideoListener.onAdDisplayed();
        }
    }

    @Override
    public void onAdClicked() {
        if (AdMobRewardedFullScreenContentCallback.this.outer.mediationRewardedVideoListener != null) {
            AdMobRewardedFullScreenContentCallback.this.outer.mediationRewardedVideoListener.onAdLeftApplication();
        }
    }
}
