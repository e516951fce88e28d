// Stand-in for the Audience Network SDK (ad service, not rebuilt): an ad that loads with a bid.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    boolean isAdLoaded();

    void destroy();
}
