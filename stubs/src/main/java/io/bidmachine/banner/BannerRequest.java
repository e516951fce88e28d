// Stand-in for the BidMachine SDK (ad service): a banner request of one size.
package io.bidmachine.banner;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;
import io.bidmachine.BannerAdSize;

public final class BannerRequest extends AdRequest<BannerRequest, AdPlacementConfig, Object> {
    private BannerRequest(Builder builder) {
        super(builder);
    }

    public BannerAdSize getSize() {
        return getPlacementConfig().getBannerSize();
    }

    public static final class Builder extends AdRequest.Builder<Builder, AdPlacementConfig> {
        public Builder(AdPlacementConfig config) {
            super(config);
        }

        public BannerRequest build() {
            return new BannerRequest(this);
        }
    }
}
