/*
 * MRAID open command that forwards the url to the controller. When the url is missing, it reports
 * an open error event to the page instead. It is supported in every placement.
 */
package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class OpenUrlCommand extends MraidCommand {

    OpenUrlCommand(Map parameters, MraidWebView bridge) {
        super(parameters, bridge);
    }

    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        return true;
    }

    @Override
    void execute() {
        String url = getStringParam("url");

        // Only null is rejected; an empty url still goes to openUrl.
        if (url == null) {
            bridge.getMraidBridge().notifyErrorEvent(
                MraidCommandFactory.CommandType.OPEN.getName(),
                "Url can not be null."
            );

            return;
        }

        bridge.getController().openUrl(url);
    }
}
