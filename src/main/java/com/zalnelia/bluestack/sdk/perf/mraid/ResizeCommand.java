/*
 * Reads size, offsets, close-button corner and allowOffscreen from the parameters and passes them
 * to the controller's resize.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;

import java.util.Map;

class ResizeCommand extends MraidCommand {

    ResizeCommand (Map<String, String> params, MraidWebView webView) {
        super(params, webView);
    }

    private ScreenCorner getPosition(String key) {
        return ScreenCorner.fromValue(getStringParam(key));
    }

    @Override
    void execute() {
        // Missing or non-numeric values arrive as -1 from getIntParam, and allowOffscreen is false
        // unless exactly true. The inherited supportsPlacement returns false.
        int width = getIntParam("width");
        int height = getIntParam("height");
        int offsetX = getIntParam("offsetX");
        int offsetY = getIntParam("offsetY");

        ScreenCorner customClosePosition = getPosition("customClosePosition");
        boolean allowOffscreen = getBooleanParam("allowOffscreen");

        webView.getController().resize(width, height, offsetX, offsetY, customClosePosition, allowOffscreen);
    }
}
