// Stand-in for the Prebid Mobile SDK (ad service): the format an interstitial ad unit asks for.
package org.prebid.mobile.api.data;

public enum AdUnitFormat {
    BANNER
}
