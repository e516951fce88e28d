/*
 * MRAID storePicture command that hands the uri parameter to the controller. When the uri is null
 * or empty, it sends a storePicture error event to the page instead. It is supported in every
 * placement.
 */
package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class StorePictureCommand extends MraidCommand {
    public StorePictureCommand(Map parameters, MraidWebView bridge) {
        super(parameters, bridge);
    }

    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        return true;
    }

    @Override
    void execute() {
        String uri = getStringParam("uri");

        // Rejects both null and empty values, whereas OpenUrlCommand rejects only null.
        if (uri == null || uri.equals("")) {
            bridge.getMraidBridge().notifyErrorEvent(
                    MraidCommandFactory.CommandType.STORE_PICTURE.getName(),
                    "Image can't be stored with null or empty URL"
            );

            return;
        }

        bridge.getController().storePicture(uri);
    }
}
