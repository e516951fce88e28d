// Stand-in for the BidMachine SDK (ad service): a rewarded request.
package io.bidmachine.rewarded;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

public final class RewardedRequest extends AdRequest<RewardedRequest, AdPlacementConfig.Rewarded, Object> {
    private RewardedRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends AdRequest.Builder<Builder, AdPlacementConfig.Rewarded> {
        public Builder(AdPlacementConfig.Rewarded config) {
            super(config);
        }

        public RewardedRequest build() {
            return new RewardedRequest(this);
        }
    }
}
