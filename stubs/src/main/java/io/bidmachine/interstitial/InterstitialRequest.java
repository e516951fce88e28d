// Stand-in for the BidMachine SDK (ad service): an interstitial request.
package io.bidmachine.interstitial;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

public final class InterstitialRequest extends AdRequest<InterstitialRequest, AdPlacementConfig, Object> {
    private InterstitialRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends AdRequest.Builder<Builder, AdPlacementConfig> {
        public Builder(AdPlacementConfig config) {
            super(config);
        }

        public InterstitialRequest build() {
            return new InterstitialRequest(this);
        }
    }
}
