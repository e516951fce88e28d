/*
 * Passes the whole MRAID parameter map unchanged to the controller's createCalendarEvent, and
 * reports support for every placement type, interstitial included.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class CreateCalendarEventCommand extends MraidCommand {

    CreateCalendarEventCommand(Map<String, String> params, MraidWebView webView) {
        super(params, webView);
    }

    @Override
    void execute() {
        webView.getController().createCalendarEvent(params);
    }

    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        return true;
    }
}
