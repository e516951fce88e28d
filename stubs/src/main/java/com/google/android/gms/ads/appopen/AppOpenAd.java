// Stand-in for the Google Mobile Ads SDK (ad service): an app-open ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public final class AppOpenAd extends FullScreenAd {
    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        // No server is asked; the ad or a no-fill error comes back on the main thread.
        answer(context, adUnitId, new AppOpenAd(), callback);
    }

    public void show(Activity activity) {
        showOver(activity, () -> {
        });
    }

    public abstract static class AppOpenAdLoadCallback extends com.google.android.gms.ads.AdLoadCallback<AppOpenAd> {
    }
}
