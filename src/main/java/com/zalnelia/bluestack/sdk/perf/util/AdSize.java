/*
 * Holds an ad slot's width and height, created only through static factories for fixed banner and
 * rectangle sizes. The factories and setWidth that take a width raise it to at least 320. The
 * no-argument height-50 and height-90 variants use the MATCH_PARENT layout constant as their width
 * instead.
 */
package com.zalnelia.bluestack.sdk.perf.util;

import android.view.ViewGroup;

public class AdSize {

    public static final int MIN_VIDEO_WIDTH = 267;
    public static final int MIN_VIDEO_HEIGHT = 150;
    private int mWidth, mHeight;

    private AdSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public static AdSize getBanner() {
        return new AdSize(320, 50);
    }

    public static AdSize getAdsSizeHeight250Rectangle() {
        return new AdSize(300, 250);
    }

    /**
     * Both dimensions are clamped upward, so 300x200 becomes 320x250 while 400x300 is kept.
     */
    public static AdSize getAdsSizeCustomRectangle(int width, int height) {
        width = Math.max(width, 320);
        height = Math.max(height, 250);
        return new AdSize(width, height);
    }

    public static AdSize getAdsHeight50Banner() {
        return new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 50);
    }

    public static AdSize getAdsHeight50Banner(int width) {
        width = Math.max(width, 320);
        return new AdSize(width, 50);
    }

    public static AdSize getAdsHeight90Banner() {
        return new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 90);
    }

    public static AdSize getAdsHeight90Banner(int width) {
        width = Math.max(width, 320);
        return new AdSize(width, 90);
    }

    //minimum 320
    public void setWidth(int width) {
       this.mWidth = Math.max(width, 320);
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return this.mWidth;
    }
}
