// Stand-in for the BidMachine SDK (ad service): banner sizes in dp.
package io.bidmachine;

public final class BannerAdSize {
    public static final BannerAdSize Banner = new BannerAdSize(320, 50);
    public static final BannerAdSize Leaderboard = new BannerAdSize(728, 90);
    public static final BannerAdSize MediumRectangle = new BannerAdSize(300, 250);

    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static BannerAdSize adaptive(int width, int maxHeight) {
        return new BannerAdSize(width, Math.min(maxHeight, getMaxAdaptiveHeight(width)));
    }

    /** The tallest adaptive banner for a width: a sixth of it, between 50 and 90. */
    public static int getMaxAdaptiveHeight(int width) {
        return Math.max(50, Math.min(90, width / 6));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
