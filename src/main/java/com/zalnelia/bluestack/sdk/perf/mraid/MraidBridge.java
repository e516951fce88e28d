/*
 * Pushes native state and events into the ad's JavaScript by loading javascript: URLs on the
 * MraidWebView, mostly calling methods of the page's mraidbridge object. String arguments go
 * through JSONObject.quote so they form valid JS string literals, while booleans and numbers are
 * concatenated directly. After detach every call becomes a no-op.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import android.graphics.Rect;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import org.json.JSONObject;

public class MraidBridge {


    private MraidWebView webView;

    public MraidBridge(MraidWebView webView) {
        this.webView = webView;
    }

    /**
     * Drops the call when the script is null or the bridge has been detached.
     */
    private void executeJs(String js) {
        if (js != null && webView != null) {
            webView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Formats as left,top,width,height; Rect(10, 20, 110, 70) gives 10,20,100,50.
     */
    public static String rectToString(Rect rect) {
        StringBuilder builder = new StringBuilder();
        builder.append(rect.left);
        builder.append(",");
        builder.append(rect.top);
        builder.append(",");
        builder.append(rect.width());
        builder.append(",");
        builder.append(rect.height());

        return builder.toString();
    }

    public void detach() {
        webView = null;
    }

    /**
     * Sends the four size and position setters in one script and the size-change event in a
     * second, so the page holds the new values before it is notified.
     */
    public void updateViewport(ViewportState viewportState) {
        StringBuilder js = new StringBuilder();

        js.append("mraidbridge.setScreenSize(")
                .append(sizeToString(viewportState.getScreenSize())).append(");");

        js.append("mraidbridge.setMaxSize(")
                .append(sizeToString(viewportState.getMaxSize())).append(");");

        js.append("mraidbridge.setCurrentPosition(")
                .append(rectToString(viewportState.getCurrentPosition())).append(");");

        js.append("mraidbridge.setDefaultPosition(")
                .append(rectToString(viewportState.getDefaultPosition())).append(")");

        executeJs(js.toString());

        js = new StringBuilder();
        js.append("mraidbridge.notifySizeChangeEvent(")
                .append(sizeToString(viewportState.getCurrentSize()))
                .append(")");

        executeJs(js.toString());
    }

    public void setState(MraidState mraidState) {
        String s = "mraidbridge.setState(" + JSONObject.quote(mraidState.getValue()) + ")";
        executeJs(s);
    }

    public void setPlacementType(PlacementType placementType) {
        String js = "mraidbridge.setPlacementType(" + JSONObject.quote(placementType.getValue()) + ")";
        executeJs(js);
    }

    public void sendNativeCallComplete(String command) {
        String js = "window.mraidbridge.nativeCallComplete(" + JSONObject.quote(command) + ")";
        executeJs(js);
    }

    public void notifyErrorEvent(String action, String errorMessage) {
        String js = "window.mraidbridge.notifyErrorEvent(" + JSONObject.quote(action) + ", " + JSONObject.quote(errorMessage) + ")";
        executeJs(js);
    }

    public void notifyEyesTracking(boolean isEyeDetected) {
        String js;
        if (isEyeDetected) {
            // This calls a global page function, not a method of mraidbridge.
            js = "eyestrackingChangeHandler(\"detected\")";
        } else {
            js = "eyestrackingChangeHandler(\"notdetected\")";
        }
        executeJs(js);
    }

    /**
     * Booleans concatenate as true or false, in the order sms, tel, calendar, storePicture,
     * inlineVideo.
     */
    public void setSupports(boolean sms, boolean tel, boolean calendar, boolean storePicture, boolean inlineVideo) {
        String js = "mraidbridge.setSupports(" + sms + "," + tel +  "," + calendar + "," + storePicture + "," + inlineVideo + ")";
        executeJs(js);
    }

    /**
     * Keeps only the dimensions, so Rect(10, 10, 330, 490) gives 320,480.
     */
    public String sizeToString(Rect size) {
        StringBuilder sizeStringBuilder = new StringBuilder();
        sizeStringBuilder.append(size.width());
        sizeStringBuilder.append(",");
        sizeStringBuilder.append(size.height());

        return sizeStringBuilder.toString();
    }

    public void notifyReady() {
        String jsStr = "mraidbridge.notifyReadyEvent();";
        executeJs(jsStr);
    }

    public void setViewable(boolean isViewable) {
        String jsStr = "mraidbridge.setIsViewable(" + isViewable + ")";
        executeJs(jsStr);
    }
}
