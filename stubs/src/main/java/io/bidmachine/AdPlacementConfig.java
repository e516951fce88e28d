// Stand-in for the BidMachine SDK (ad service): which placement and format a request is for.
package io.bidmachine;

public class AdPlacementConfig {
    private final String placementId;
    private final BannerAdSize bannerSize;

    AdPlacementConfig(String placementId, BannerAdSize bannerSize) {
        this.placementId = placementId;
        this.bannerSize = bannerSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public BannerAdSize getBannerSize() {
        return bannerSize;
    }

    public static Builder bannerBuilder(BannerAdSize size) {
        return new Builder(size);
    }

    public static Builder interstitialBuilder() {
        return new Builder(null);
    }

    public static RewardedBuilder rewardedBuilder() {
        return new RewardedBuilder();
    }

    public static final class Rewarded extends AdPlacementConfig {
        Rewarded(String placementId) {
            super(placementId, null);
        }
    }

    public static final class Builder {
        private final BannerAdSize size;
        private String placementId;

        Builder(BannerAdSize size) {
            this.size = size;
        }

        public Builder withPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public AdPlacementConfig build() {
            return new AdPlacementConfig(placementId, size);
        }
    }

    public static final class RewardedBuilder {
        private String placementId;

        public RewardedBuilder withPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends AdPlacementConfig> T build() {
            return (T) new Rewarded(placementId);
        }
    }
}
