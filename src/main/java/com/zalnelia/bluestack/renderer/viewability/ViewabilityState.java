package com.zalnelia.bluestack.renderer.viewability;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings;

/**
 * A single representation of the ad visibility that has captured metrics as percent,
 * size and alpha
 */
public class ViewabilityState {

    /**
     * Holds the Integer width and height of the visible area, not of the whole view.
     */
    private Pair size;
    //percentage of visible area
    private int percent;

    //visible percentage as a fraction
    private float ratio;

    //actual alpha
    private float alpha;
    //captured timestamp of each state change
    private long timestamp;

    //boolean flag determining visibility of ad
    private boolean visible;

    /**
     * Initialize state
     * @param view parent view hosting the ad
     */
    ViewabilityState(View view) {
        // The timestamp marks where this state begins; the tracker measures time between
        // consecutive states.
        timestamp = System.currentTimeMillis();
        size = measureVisibleSize(view);
        percent = computePercent(view, size);
        ratio  = ((float) percent) / 100;
        alpha = computeAlpha(view);
    }

    /**
     * Compute the percent visibility of the view
     * @param view ad hosting view
     * @param visibleSize size of view area visible
     * @return percent of view visible
     */
    private int computePercent(View view, Pair visibleSize) {
        int viewArea = view.getWidth() * view.getHeight();
        int visibleArea = ((Integer)visibleSize.first) * ((Integer)visibleSize.second);
        if(visibleArea == 0)
            return 0;
        // E.g. a 300x250 view with 300x125 visible gives 50; the cast truncates, so 99.9 becomes
        // 99.
        float percent = ((float)visibleArea/viewArea) * 100;
        return (int)percent;
    }

    /**
     * Measure the size of the view that is visible using its rectangle area
     * @param view ad hosting view
     * @return width and height of visible area
     */
    private Pair measureVisibleSize(View view) {
        Rect rect = new Rect();
        // The rect covers only the part of the view visible on screen, in window coordinates.
        if (!view.getGlobalVisibleRect(rect)) {
            return new Pair(0, 0);
        }
        return new Pair(rect.width(), rect.height());
    }

    /**
     * finds the alpha of hosting view
     * @param view ad hosting parent view
     * @return alpha of view
     */
    private float computeAlpha(View view) {
        //Compute the alpha of the view by considering the parent visibility as well as its own visibility
        if(view.getParent() != null && view.getParent() instanceof ViewGroup)
            return ((ViewGroup)view.getParent()).getAlpha() * view.getAlpha();
        return view.getAlpha();
    }

    /**
     * getter for alpha
     * @return alpha value
     */
    float getAlpha2() {
        return alpha;
    }

    /**
     * Checks whether another state has the same size, percent and alpha
     * @param state viewability state
     * @return true if matches else false
     */
    public boolean matches(ViewabilityState state) {
        if (state == null) {
            return false;
        }
        // Alpha is compared exactly as a float, so any alpha change counts as a new state.
        return getWidth() == state.getWidth() && getHeight() == state.getHeight() && percent == state.getPercent() && alpha == state.getAlpha2();
    }

    /**
     * Checks whether the ad fits in thresholds as specified by the ad settings
     * set on initiation
     * @param settings ad viewability
     * @return true if fits else false
     */
    boolean checkThresholds(AdViewabilitySettings settings) {
        boolean visibleWidth = getWidth() >= settings.getWidth();
        boolean visibleHeight = getHeight() >= settings.getHeight();
        boolean visiblePercent = getPercent() >= settings.getPercent();
        boolean visibleAlpha = getAlpha2() >= settings.getAlpha();
        // Only this method sets visible, so a state whose thresholds were never checked reads as
        // not visible.
        visible = visibleWidth && visibleHeight && visiblePercent && visibleAlpha;
        return visible;
    }

    /**
     * getter for timestamp
     * @return timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * getter for percent
     *
     * @return percent
     */
    int getPercent() {
        return percent;
    }

    /**
     * The height of the visible ad
     *
     * @return the height of the visible ad
     */
    int getHeight() {
        return (int) size.second;
    }

    /**
     * The width of the visible ad
     *
     * @return the width of the visible ad
     */
    int getWidth() {
        return (int) size.first;
    }

    /**
     * is Visible?
     * @return true if visible else false
     */
    boolean isVisible(){
        return visible;
    }

    /**
     * Override toString for the state
     * @return the size, percent and alpha of the state
     */
    @Override
    public String toString() {
        return "{" +
                "size=" + size +
                ", percent=" + percent +
                ", alpha=" + alpha +
                '}';
    }
}
