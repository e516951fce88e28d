/*
 * Groups preset ad dimensions as shared Frame constants. A width of -1 in the dynamic entries
 * equals UNDEFINED_WIDTH.
 */
package com.zalnelia.bluestack.util;

/**
 * Predefined ad sizes
 *
 */
public class AdSize {
    /**
     * Frame has setters, so a change made through one of these shared constants is seen by every
     * reader.
     */
    public static final Frame BANNER = new Frame(320, 50);
    public static final Frame DYNAMIC_BANNER = new Frame(-1, 50);
    public static final Frame LARGE_BANNER = new Frame(320, 100);
    public static final Frame FULL_BANNER = new Frame(468, 60);
    public static final Frame LEADERBOARD = new Frame(728, 90);
    public static final Frame DYNAMIC_LEADERBOARD = new Frame(-1, 90);
    public static final Frame MEDIUM_RECTANGLE = new Frame(300, 250);

    public static final int UNDEFINED_WIDTH = -1;
    public static final int UNDEFINED_HEIGHT = -1;

    private int mWidth;
    private int mHeight;

    private AdSize(int width, int height)
    {
        mWidth = width;
        mHeight = height;
    }
}
