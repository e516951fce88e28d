package com.zalnelia.bluestack.util;

/**
 * Calculate ads Height base on its width and ratio
 *
 */
public class InfeedFrame extends Frame {
    public static final String INFEED_RATIO_16_9 = "ratio-16-9";
    public static final String INFEED_RATIO_4_3 = "ratio-4-3";

    /**
     * @param width  that the ad want based on that value it calculate ads height base on ration
     * @param ration that give define ads ration
     */
    public InfeedFrame(int width, String ration) {
        super();
        setWidth(width);
        // The cast truncates toward zero: width 300 gives height 168 at 16:9 (168.75) and 225 at
        // 4:3.
        int height = (int) (width * getRatioValue(ration));
        setHeight(height);
    }

    /**
     * @param ration 16-9 = 0.5625
     *               anything else = 0.75
     * @return height to width ratio
     */
    private float getRatioValue(String ration) {

        if (INFEED_RATIO_16_9.equals(ration)) {//16-9
            return 0.5625f;
        }

        // Any other value, including null, falls back to 4:3.
        return 0.75f;
    }

    /**
     * @param width that the ad want
     */
    public InfeedFrame(int width) {
        // Defaults to the 16:9 ratio.
        this(width, INFEED_RATIO_16_9);
    }
}
