package com.zalnelia.bluestack.sdk.perf.viewability;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

/**
 * This class handles with Snapshot of view of the ad.
 */

public class ViewSnapshot {
    /**
     * Integer width and height of the view's visible rectangle on screen.
     */
    private Pair size;
    private float alpha;
    private float ratio;
    private int percent;
    private boolean visibleNow;
    private long timestampMillis;

    ViewSnapshot(View view) {
        this.timestampMillis = System.currentTimeMillis();
        this.size = this.measureVisibleSize(view);
        // Depends on size, so the visible size must be measured first.
        this.percent = this.computePercent(view, this.size);
        this.ratio = (float) this.percent / 100.0F;
        this.alpha = this.computeEffectiveAlpha(view);
    }

    /**
     * Calculates the allocated area on the {@link View} describing a percentage of occupied area.
     * @param view the {@link View} for which the ratio will be calculated
     * @param size {@link Pair} from integers that hold width and height.
     * @return {@link Integer}
     */

    private int computePercent(View view, Pair size) {
        int base = view.getWidth() * view.getHeight();
        int current = (Integer) size.first * (Integer) size.second;
        // Visible area as a truncated share of the full view area. For example, a 300x250 view
        // showing 300x125 gives 37500 / 75000 * 100 = 50.
        return current == 0 ? 0 : (int) ((float) current / (float) base * 100.0F);
    }

    private Pair measureVisibleSize(View view) {
        Rect visibleBounds = new Rect();
        if (!view.getGlobalVisibleRect(visibleBounds)) {
            return new Pair(0, 0);
        }
        return new Pair(visibleBounds.width(), visibleBounds.height());
    }
    /**
     * Calculates the opacity of the view multiplied by the one of its parent.
     * @param view the {@link View} for which alpha will be calculated.
     * @return {@link Float}
     */

    private float computeEffectiveAlpha(View view) {
        // Only the direct parent is included. A view at 0.5 inside a parent at 0.5 gives 0.25,
        // whatever the grandparents' alpha is.
        return view.getParent() != null && view.getParent() instanceof ViewGroup
                ? view.getAlpha() * ((ViewGroup) view.getParent()).getAlpha()
                : view.getAlpha();
    }

    float getAlpha() {
        return this.alpha;
    }

    boolean meetsThreshold(int percent, float alpha) {
        // visibleNow is false until this method or meetsSettings runs.
        this.visibleNow = this.getPercent() >= percent &&
                this.getAlpha() >= alpha;
        return this.visibleNow;
    }

    boolean meetsSettings(AdViewabilitySettings settings) {
        // Every setting is a minimum. Settings left at 0 accept any value.
        boolean sizeBoth = this.getWidth() >= settings.getWidth() && this.getHeight() >= settings.getHeight();
        boolean percent = this.getPercent() >= settings.getPercent();
        boolean alpha = this.getAlpha() >= settings.getAlpha();
        this.visibleNow = sizeBoth && percent && alpha;
        return this.visibleNow;
    }

    public boolean isSameAs(ViewSnapshot snapshot) {
        // Timestamps are ignored and alpha is compared exactly.
        return snapshot == null ? false : this.getWidth() == snapshot.getWidth() && this.getHeight() == snapshot.getHeight() && this.percent == snapshot.getPercent() && this.alpha == snapshot.getAlpha();
    }

    public long getTimestampMillis() {
        return this.timestampMillis;
    }

    int getPercent() {
        return this.percent;
    }

    int getHeight() {
        return (Integer) this.size.second;
    }

    int getWidth() {
        return (Integer) this.size.first;
    }

    boolean isVisible() {
        return this.visibleNow;
    }

    @Override
    public String toString() {
        return "{size=" + this.size + ", percent=" + this.percent + ", alpha=" + this.alpha + "}";
    }
}
