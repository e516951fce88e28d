package com.zalnelia.bluestack.sdk.perf.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Follows one touch on a view: a touch that has left the view since it went down is no tap.
 */
public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    private boolean movedOutside;

    public TouchGestureListener(View view) {
    }

    public void onTouchMovedOutside() {
        movedOutside = true;
    }

    public void onTouchReleased() {
        movedOutside = false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return !movedOutside;
    }
}
