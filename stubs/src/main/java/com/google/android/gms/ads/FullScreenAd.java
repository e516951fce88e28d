// Stand-in for the Google Mobile Ads SDK (ad service): a full-screen ad that shows as a solid view
// over the activity; a tap on it is a click and closes it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

import adnetworkstub.AdNetworkStub;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd() {
    }

    /** Answers a load on the main thread: the ad, or no fill for an ad unit id that means it. */
    protected static <T extends FullScreenAd> void answer(Context context, String adUnitId, T ad, AdLoadCallback<? super T> callback) {
        AdNetworkStub.post(() -> {
            if (AdNetworkStub.isNoFill(adUnitId)) {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showOver(Activity activity, Runnable beforeClose) {
        FullScreenContentCallback events = callback != null ? callback : new FullScreenContentCallback() {
        };
        if (shown) {
            events.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        shown = true;
        AdNetworkStub.showFullScreen(activity, events::onAdClicked, () -> {
            beforeClose.run();
            events.onAdDismissedFullScreenContent();
        });
        events.onAdShowedFullScreenContent();
        events.onAdImpression();
    }
}
