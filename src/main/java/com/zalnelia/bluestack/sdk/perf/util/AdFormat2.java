package com.zalnelia.bluestack.sdk.perf.util;

public enum AdFormat2 {
    BANNER("banner"), INTERSTITIAL("interstitial"), NATIVE("native"), APP_OPEN("appOpen"), REWARDED("rewarded");

    public String getValue() {
        return value;
    }

    private String value;

    AdFormat2(String value) {
        this.value = value;
    }

}
