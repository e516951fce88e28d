// Stand-in for the Google Mobile Ads SDK (ad service): an AdMob interstitial.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    protected InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The request is ignored and nothing is sent to a server.
        answer(context, adUnitId, new InterstitialAd(), callback);
    }

    public void show(Activity activity) {
        showOver(activity, () -> {
        });
    }
}
