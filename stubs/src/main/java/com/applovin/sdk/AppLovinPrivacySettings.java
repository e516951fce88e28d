// Stand-in for the AppLovin MAX SDK (ad service): the user's "do not sell" choice.
package com.applovin.sdk;

public final class AppLovinPrivacySettings {
    private static boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setDoNotSell(boolean doNotSell) {
        AppLovinPrivacySettings.doNotSell = doNotSell;
    }
}
