/*
 * Lays out full-screen ad content under a close button pinned to one corner, and keeps that button
 * on top as content is added. A click only notifies the CloseListener given to setOnCloseListener;
 * the container dismisses nothing itself. startCountDown hides the button until a delay has
 * passed, and updateCloseRegion re-anchors it over a resized ad.
 */
package com.zalnelia.bluestack.sdk.perf.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;
import com.zalnelia.bluestack.views.CloseButtonView;

/**
 * The root of a full-screen ad: its content with a close button in the given corner.
 */
public class CloseableContainer extends RelativeLayout {
    private final CloseButtonView closeButton;
    private CloseListener closeListener;

    public CloseableContainer(Context context, String closeImageUrl, ScreenCorner closePosition, boolean isVideo) {
        super(context);
        closeButton = new CloseButtonView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A null corner falls back to top-right.
        ScreenCorner corner = closePosition == null ? ScreenCorner.TOPRIGHT : closePosition;
        // The two rules pick a vertical and a horizontal parent edge, so TOPLEFT gives top and
        // left and BOTTOMRIGHT gives bottom and right.
        layoutParams.addRule(corner == ScreenCorner.BOTTOMLEFT || corner == ScreenCorner.BOTTOMRIGHT ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_TOP);
        layoutParams.addRule(corner == ScreenCorner.TOPLEFT || corner == ScreenCorner.BOTTOMLEFT ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(layoutParams);
        // The listener field is read at click time, so a listener set after construction still
        // applies; with none set a click does nothing.
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
        // This goes through the addView override below, but the child is the button itself, so no
        // reordering happens.
        addView(closeButton);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The ViewGroup addView overloads all end in this one, so content added later would draw
        // over the button; bringToFront puts the button back on top.
        if (child != closeButton) {
            closeButton.bringToFront();
        }
    }

    /**
     * Shows or hides the close button.
     */
    public void setVisibility(boolean visible) {
        // A boolean overload, separate from View.setVisibility(int), that affects only the button;
        // GONE also stops it taking clicks.
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void hideCloseButton() {
        setVisibility(false);
    }

    public View getCloseButton() {
        return closeButton;
    }

    /**
     * Hides the close button for the given delay in milliseconds, then shows it and tells the listener.
     */
    public void startCountDown(int delayMillis, CloseListener2 listener) {
        // With delayMillis 0 or less the button stays visible and the runnable runs at once; with
        // 5000 the button is hidden now, then shown and the listener called after five seconds.
        setVisibility(delayMillis <= 0);
        postDelayed(() -> {
            setVisibility(true);
            if (listener != null) {
                listener.onCountDownFinish();
            }
        }, Math.max(0, delayMillis));
    }

    /**
     * Moves the close button into the given corner of a resized ad, whose rectangle lies in the root view's.
     */
    public void updateCloseRegion(ScreenCorner closePosition, Rect adRect, Rect rootRect) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ScreenCorner corner = closePosition == null ? ScreenCorner.TOPRIGHT : closePosition;
        layoutParams.addRule(corner == ScreenCorner.BOTTOMLEFT || corner == ScreenCorner.BOTTOMRIGHT ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_TOP);
        layoutParams.addRule(corner == ScreenCorner.TOPLEFT || corner == ScreenCorner.BOTTOMLEFT ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        // Without both rectangles the button sits at the container's own corner, with no margins.
        if (adRect != null && rootRect != null) {
            // The margins are the ad's insets inside the root, so the edge-aligned button lands at
            // the ad's corner: with root (0,0,1080,1920) and ad (0,200,1080,800) they are 0, 200,
            // 0, 1120, and a top-right button sits at y 200.
            layoutParams.setMargins(adRect.left - rootRect.left, adRect.top - rootRect.top,
                    rootRect.right - adRect.right, rootRect.bottom - adRect.bottom);
        }
        closeButton.setLayoutParams(layoutParams);
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface CloseListener {
        void onClose();
    }

    /**
     * Adds no method; any instance can be passed to setOnCloseListener.
     */
    public interface OnCloseListener extends CloseListener {
    }

    public interface CloseListener2 {
        void onCountDownFinish();
    }
}
