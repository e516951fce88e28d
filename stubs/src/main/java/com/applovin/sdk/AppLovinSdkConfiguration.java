// Stand-in for the AppLovin MAX SDK (ad service): what initialisation reports (nothing is read).
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
