/*
 * Ad formats, each with the camel-case string getValue returns; for example, APP_OPEN gives
 * "appOpen".
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum AdType {
    BANNER("banner"), INTERSTITIAL("interstitial"), NATIVE("native"), APP_OPEN("appOpen"), REWARDED("rewarded");

    public String getValue() {
        return value;
    }

    private String value;

    AdType(String value) {
        this.value = value;
    }

}
