/*
 * Passes allowOrientationChange and the forceOrientation value, converted through
 * ForceOrientation.fromValue, to the controller; supported for every placement.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class SetOrientationPropertiesCommand extends MraidCommand {

    SetOrientationPropertiesCommand(Map<String, String> params, MraidWebView webView) {
        super(params, webView);
    }

    private ForceOrientation getOrientation(String key) {
        return ForceOrientation.fromValue(getStringParam(key));
    }

    @Override
    void execute() {
        // False unless the parameter is exactly the string true.
        boolean allowOrientationChange = getBooleanParam("allowOrientationChange");
        ForceOrientation forceOrientation = getOrientation("forceOrientation");

        webView.getController().setOrientationProperties(allowOrientationChange, forceOrientation);
    }

    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        return true;
    }
}
