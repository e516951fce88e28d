/*
 * Holds a mutable width and height for an ad. Values are stored as given, without checks, so -1 or
 * 0 pass through.
 */
package com.zalnelia.bluestack.util;

/**
 * An Frame to set ads width and height
 */
public class Frame {

    private int mHeight;
    private int mWidth;

    /**
     * Arguments come in the order width, then height.
     */
    public Frame(int width, int height) {
        mHeight = height;
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    /**
     * Gives a 0 by 0 frame whose size is filled in through the setters.
     */
    public Frame() {
        mHeight = 0;
        mWidth = 0;
    }
}
