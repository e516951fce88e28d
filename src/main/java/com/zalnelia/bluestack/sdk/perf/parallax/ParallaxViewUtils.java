/*
 * Measures the host window for parallax ads: it finds the activity's decor view, takes its size
 * when that view is a FrameLayout, and derives a content height by subtracting a fixed top margin.
 */
package com.zalnelia.bluestack.sdk.perf.parallax;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.global.Constants;

public abstract class ParallaxViewUtils {

    /**
     * Uses the decor height when it is available and otherwise the parallax view's measured
     * height. For example, a decor 1800 px tall gives 1800 minus the margin constant.
     */
    public static int getContentHeight(Context context, View parallaxView) {
        int[] decorSize = getDecorSize(context);
        int height = decorSize != null ? decorSize[1] : parallaxView.getMeasuredHeight();

        return height - Constants.MARGIN_TOP_PARALEX;
    }

    public static View getDecorView(Context context) {
        // The cast requires an Activity context. Any other Context throws ClassCastException here
        // and in every method that calls this one.
        Activity activity = (Activity) context;
        return activity.getWindow().getDecorView();
    }

    public static FrameLayout getDecorFrameLayout(Context context) {
        View decorView = getDecorView(context);

        if (decorView instanceof FrameLayout) {
            return (FrameLayout) decorView;
        } else {
            return null;
        }
    }

    public static int[] getDecorSize(Context context) {
        FrameLayout frameLayout = getDecorFrameLayout(context);

        if (frameLayout != null) {
            // Before layout has run, both values read 0.
            return new int[]{frameLayout.getWidth(), frameLayout.getHeight()};
        } else {
            return null;
        }
    }
}
