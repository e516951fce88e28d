// Stand-in for the BidMachine SDK (ad service): an interstitial.
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.FullScreenAd;

public final class InterstitialAd extends FullScreenAd<InterstitialAd, InterstitialRequest> {
    public InterstitialAd(Context context) {
        super(context);
    }
}
