// Stand-in for the AppLovin MAX SDK (ad service): an app-open ad, shown over the resumed activity.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public final class MaxAppOpenAd extends MaxFullscreenAd<MaxAdListener> {
    public MaxAppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public void showAd() {
        showAd(AppLovinSdk.current().getResumedActivity());
    }
}
