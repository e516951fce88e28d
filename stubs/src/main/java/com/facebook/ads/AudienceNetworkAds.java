// Stand-in for the Audience Network SDK (ad service, not rebuilt): present for the SDK check by name.
package com.facebook.ads;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }
}
