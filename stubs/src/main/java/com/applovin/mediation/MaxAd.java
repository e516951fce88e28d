// Stand-in for the AppLovin MAX SDK (ad service): a loaded ad, of its format's size.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAd {
    private final String adUnitId;
    private final AppLovinSdkUtils.Size size;

    public MaxAd(String adUnitId, AppLovinSdkUtils.Size size) {
        this.adUnitId = adUnitId;
        this.size = size;
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }
}
