/*
 * Links a web overlay page to the SDK in both directions. The @JavascriptInterface methods are
 * what the page can call: they return the event data, which comes from the activity extras or a
 * later setEventData, close the host activity, or pass bundle, gacha and promotion requests on to
 * the SDK and PromotionsManager. nativeMessage goes the other way and runs a JavaScript call in
 * the page.
 */
package io.pelradex.sdk.web;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

/**
 * The bridge between a web overlay's page and the SDK, registered as "SpilAndroidBridge". The
 * page asks through the interface methods; answers reach it as calls of its
 * nativeMessage(name, data) function.
 */
public class JavascriptBridge {
    private final WebViewActivity activity;
    private final WebView webView;
    private String eventData;

    public JavascriptBridge(WebViewActivity activity, WebView webView, Bundle extras) {
        this.activity = activity;
        this.webView = webView;
        this.eventData = extras == null ? null : extras.getString("eventData", null);
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public void nativeMessage(String name, String data) {
        // JSONObject.quote turns each argument into a quoted, escaped string literal, so quotes or
        // newlines in the data cannot break the script; for name a and data x"y the script becomes
        // nativeMessage("a", "x\"y").
        final String script = "nativeMessage(" + JSONObject.quote(name) + ", " + JSONObject.quote(data) + ")";
        // WebView methods must run on the UI thread, so the script is posted there whatever thread
        // calls nativeMessage.
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    @JavascriptInterface
    public String getEventData() {
        return eventData;
    }

    @JavascriptInterface
    public void closeWebView() {
        activity.finish();
    }

    @JavascriptInterface
    public void buyBundle(int bundleId) {
        LoggingUtil.d("Web view buys bundle " + bundleId);
        PelradexSDK.getInstance(activity).buyBundle(bundleId, "Web view", null, null, null, null, null);
    }

    @JavascriptInterface
    public void openGacha(int gachaId) {
        PelradexSDK.getInstance(activity).openGacha(gachaId, "Web view", null, null, null, false, null);
    }

    @JavascriptInterface
    public void getBundlePromotion(int bundleId) {
        PromotionsManager.getInstance(activity).getBundlePromotionForWeb(bundleId);
    }

    @JavascriptInterface
    public void getPackagePromotion(String packageId) {
        PromotionsManager.getInstance(activity).getPackagePromotionForWeb(packageId);
    }
}
