/*
 * Pushes native state and events into the MRAID script of a MraidWebView by building calls on
 * mraidbridge and loading them as javascript: URLs. Rectangles become comma-separated number
 * lists, and string arguments are quoted with JSONObject.quote. After detach clears the web view,
 * executeJs returns early, so every notification becomes a no-op.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.graphics.Rect;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import org.json.JSONObject;

public class MraidBridge {
    private MraidWebView webView;

    public MraidBridge(MraidWebView webView) {
        this.webView = webView;
    }

    /**
     * Formats a rect as left,top,width,height; a Rect from (10,20) to (110,70) gives 10,20,100,50.
     */
    public static String toRectString(Rect rect) {
        return rect.left + "," + rect.top + "," + rect.width() + "," + rect.height();
    }

    private void executeJs(String command) {
        if (command == null || webView == null) {
            return;
        }

        // The javascript: prefix makes loadUrl evaluate the command in the current page instead of
        // navigating away from it.
        webView.loadUrl("javascript:" + command);
    }

    public void detach() {
        this.webView = null;
    }

    public void updateSizes(MraidSizeState state) {
        // Sends the screen size, max size, current position and default position in one script,
        // then fires the size change event in a separate script with the current size.
        executeJs("mraidbridge.setScreenSize(" + sizeString(state.getScreenSize()) + ")" +
                ";mraidbridge.setMaxSize(" + sizeString(state.getMaxSize()) + ")" +
                ";mraidbridge.setCurrentPosition(" + toRectString(state.getCurrentPosition()) + ")" +
                ";mraidbridge.setDefaultPosition(" + toRectString(state.getDefaultPosition()) + ")");

        executeJs("mraidbridge.notifySizeChangeEvent(" + sizeString(state.getCurrentSize()) + ")");
    }

    public void setState(ViewState viewState) {
        // quote yields a JSON string literal, so DEFAULT reaches the script as the quoted string
        // default.
        executeJs("mraidbridge.setState(" + JSONObject.quote(viewState.toStateName()) + ")");
    }

    public void setPlacementType(PlacementType placement) {
        executeJs("mraidbridge.setPlacementType(" + JSONObject.quote(placement.getLowerName()) + ")");
    }

    public void notifyNativeCallComplete(String methodName) {
        executeJs("window.mraidbridge.nativeCallComplete(" + JSONObject.quote(methodName) + ")");
    }

    public void notifyErrorEvent(String action, String message) {
        executeJs("window.mraidbridge.notifyErrorEvent(" + JSONObject.quote(action) + ", " + JSONObject.quote(message) + ")");
    }

    public void notifyEyesTracking(boolean isTracked) {
        // The flag selects one of two fixed string arguments for the page's
        // eyestrackingChangeHandler function.
        if (isTracked) {
            executeJs("eyestrackingChangeHandler(\"detected\")");
        } else {
            executeJs("eyestrackingChangeHandler(\"notdetected\")");
        }
    }

    public void setSupports(boolean sms, boolean telephone, boolean calendar, boolean storePicture, boolean inlineVideo) {
        // The booleans are concatenated as bare true or false literals, in the fixed order sms,
        // telephone, calendar, storePicture, inlineVideo.
        executeJs("mraidbridge.setSupports(" + sms + "," + telephone + "," + calendar + "," + storePicture + "," + inlineVideo + ")");
    }

    /**
     * Formats a rect as width,height; a 320 by 50 rect gives 320,50.
     */
    public String sizeString(Rect rect) {
        return rect.width() + "," + rect.height();
    }

    public void notifyReady() {
        executeJs("mraidbridge.notifyReadyEvent();");
    }

    public void setViewable(boolean isViewable) {
        executeJs("mraidbridge.setIsViewable(" + isViewable + ")");
    }
}
