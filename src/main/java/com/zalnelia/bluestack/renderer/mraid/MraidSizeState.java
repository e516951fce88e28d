/*
 * Holds the geometry an MRAID creative reads, converting pixel rectangles to dp with the display
 * density taken once at construction. Max size, default position and current position are
 * converted when set. They are returned as the stored Rect instances, so a caller that changes a
 * returned Rect changes this state. Screen size is stored in pixels and converted afresh on each
 * read.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.content.Context;
import android.graphics.Rect;

/**
 * The sizes an MRAID creative reads, in dp: the screen, the maximum size, and the default and
 * current positions of the ad.
 */
public class MraidSizeState {
    private final float density;
    private final Rect screenSize = new Rect();
    private final Rect maxSize = new Rect();
    private final Rect rootViewRect = new Rect();
    private final Rect defaultPosition = new Rect();
    private final Rect currentPosition = new Rect();

    public MraidSizeState(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Divides each edge by density and rounds. For example, a 1080 px right edge at density 2.75
     * gives 392.7, which rounds to 393 dp.
     */
    private Rect toDp(Rect px) {
        return new Rect(Math.round(px.left / density), Math.round(px.top / density),
                Math.round(px.right / density), Math.round(px.bottom / density));
    }

    public void setScreenSize(int width, int height) {
        screenSize.set(0, 0, width, height);
    }

    public void setMaxSizeRect(int x, int y, int width, int height) {
        // The pixel rectangle is kept as given for getRootViewRect; only maxSize holds the dp
        // copy.
        rootViewRect.set(x, y, x + width, y + height);
        maxSize.set(toDp(rootViewRect));
    }

    public void setDefaultAdRect(int x, int y, int width, int height) {
        defaultPosition.set(toDp(new Rect(x, y, x + width, y + height)));
    }

    public void setCurrentAdRect(int x, int y, int width, int height) {
        currentPosition.set(toDp(new Rect(x, y, x + width, y + height)));
    }

    public Rect getScreenSize() {
        return toDp(screenSize);
    }

    public Rect getMaxSize() {
        return maxSize;
    }

    public Rect getRootViewRect() {
        return rootViewRect;
    }

    public Rect getDefaultPosition() {
        return defaultPosition;
    }

    public Rect getCurrentPosition() {
        return currentPosition;
    }

    public Rect getCurrentSize() {
        return currentPosition;
    }
}
