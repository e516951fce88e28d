/*
 * MRAID setOrientationProperties command that reads an allow flag and a forced orientation and
 * passes both to the controller. It is supported in every placement.
 */
package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class SetOrientationCommand extends MraidCommand {
    SetOrientationCommand(Map parameters, MraidWebView bridge) {
        super(parameters, bridge);
    }

    private ForceOrientation parseForceOrientation(String key) {
        // ForceOrientation.fromValue receives null when the key is absent.
        return ForceOrientation.fromValue(getStringParam(key));
    }

    @Override
    void execute() {
        boolean allowOrientationChange = getBooleanParam("allowOrientationChange");
        ForceOrientation forceOrientation = parseForceOrientation("forceOrientation");

        bridge.getController().setOrientationProperties(allowOrientationChange, forceOrientation);
    }

    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        return true;
    }
}
