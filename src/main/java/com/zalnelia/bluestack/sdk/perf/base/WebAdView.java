/*
 * Sets up a transparent, scrollbar-free web view with JavaScript enabled and records user contact
 * with it. Every touch event is passed to a TouchOutsideDetector and marks the view as touched,
 * while the detector's release callback marks it as tapped; neither flag is ever cleared.
 * Destroying the view first detaches it from its parent.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalnelia.bluestack.sdk.perf.util.TouchOutsideDetector;

/**
 * Transparent web view for ads that records whether it was touched
 */

public abstract class WebAdView extends WebView implements TouchOutsideDetector.OnTouchReleasedListener {

    private TouchOutsideDetector gestureDetector;
    /**
     * Set when the detector reports a touch released and never reset.
     */
    private boolean tapped;
    /**
     * This is set on the first touch event of any kind and is never reset.
     */
    private boolean touched;

    @Override
    public void onTouchReleased() {
        tapped = true;
    }

	@SuppressLint("SetJavaScriptEnabled")
	public WebAdView(Context context) {
        super(context);

        configureWebView(false);

        // The color is fully transparent ARGB, so the host background shows through.
        setBackgroundColor(0x00000000);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        setLayerType(View.LAYER_TYPE_NONE, null);
        initTouchListener();
    }

    private void configureWebView(boolean enable) {
    }

    private void initTouchListener() {
        gestureDetector = new TouchOutsideDetector(getContext(), this);
        gestureDetector.setTouchReleasedListener(this);
        setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.handleTouch(motionEvent);
                touched = true;
                int action = motionEvent.getAction();
                // Focus is requested on down and up events, and returning false leaves the
                // WebView's normal handling of the event in place.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void destroy() {
        // Child views are removed and the view is detached from its parent before the underlying
        // WebView is destroyed.
        removeAllViews();
        if(getParent()!= null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }

    public boolean isTouched() {
        return touched;
    }

    public boolean wasTapped() {
        return tapped;
    }
}
