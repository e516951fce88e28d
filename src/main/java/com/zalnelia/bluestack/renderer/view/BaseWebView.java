/*
 * A JavaScript-enabled, transparent WebView without scroll bars that records whether the user has
 * touched it. A TouchOutsideDetector receives every touch event and calls back onTouchReleased,
 * which sets the flag returned by isTouched. destroy also detaches the view from its parent before
 * the WebView is torn down.
 */
package com.zalnelia.bluestack.renderer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalnelia.bluestack.sdk.perf.util.TouchOutsideDetector;

/**
 * A WebView specialized view that tracks user interaction
 *
 */
public abstract class BaseWebView extends WebView  implements TouchOutsideDetector.OnTouchReleasedListener {

    private TouchOutsideDetector touchTracker;
    private boolean touched;
    private boolean interacted;

    public BaseWebView(Context context) {
        super(context);

        configureLayer(false);

        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // A WebChromeClient is installed so the WebView has a handler for browser-chrome callbacks
        // from page scripts.
        setWebChromeClient(new WebChromeClient());

        getSettings().setJavaScriptEnabled(true);

        // LAYER_TYPE_NONE removes any offscreen layer, so the view draws directly.
        setLayerType(View.LAYER_TYPE_NONE, null);
        setupTouchTracking();
    }

    private void configureLayer(boolean hardwareAccelerated) {
    }

    private void setupTouchTracking() {
        // The detector is given this view as its listener in its constructor and again through the
        // setter.
        touchTracker = new TouchOutsideDetector(this.getContext(), this);
        touchTracker.setTouchReleasedListener(this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchTracker.handleTouch(event);
                interacted = true;

                // Focus is requested on press and release when missing, so form fields in the page
                // can take keyboard input.
                if ((event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP)
                        && !v.hasFocus()) {
                    v.requestFocus();
                }

                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // clicks as usual.
                return false;
            }
        });

    }

    /**
     * Destroy webview and remove from layout
     */
    @Override
    public void destroy() {
        removeAllViews();
        // The view is removed from its parent before super.destroy(), so no layout keeps a
        // destroyed WebView.
        if( getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }

    /**
     * Check if user touched the WebView
     *
     * @return - true if touched
     */
    public boolean isTouched()
    {
        // Set only by the detector's onTouchReleased callback and never cleared afterwards.
        return touched;
    }

    @Override
    public void onTouchReleased() {
        touched = true;
    }
}
