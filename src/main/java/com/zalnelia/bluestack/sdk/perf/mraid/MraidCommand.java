package com.zalnelia.bluestack.sdk.perf.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

/**
 * Base for one MRAID call from the page. Subclasses read string params and call the web view's
 * controller. Every placement is unsupported unless a subclass overrides supportsPlacement.
 */
abstract class MraidCommand {

    protected MraidWebView webView;
    protected Map<String, String> params;

    MraidCommand(Map params, MraidWebView webView) {
        this.params = params;
        this.webView = webView;
    }

    abstract void execute();

    protected boolean supportsPlacement(PlacementType placement) {
        return false;
    }

    protected boolean getBooleanParam(String key) {
        // Return true only if the String value for this key is "true".
        // If the key is non-existent or the value is "unspecified" (or anything else), return false.

        return "true".equals(this.params.get(key));
    }

    /**
     * Returns -1 when the key is missing or not a base-10 integer, so a failure cannot be told
     * apart from an explicit "-1".
     */
    protected int getIntParam(String key) {
        String string = this.params.get(key);

        if (string == null) return -1;

        try {
            return Integer.parseInt(string, 10);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected String getStringParam(String key) {
        return this.params.get(key);
    }
}
