/*
 * MRAID playVideo command that reads the uri parameter and hands it to the controller. When the
 * uri is null or empty, it reports a playVideo error event to the page instead. Only INLINE
 * returns true from supportsPlacement; INTERSTITIAL and, through the base class, every other
 * placement return false.
 */
package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class PlayVideoCommand extends MraidCommand {

    public PlayVideoCommand(Map parameters, MraidWebView bridge) {
        super(parameters, bridge);
    }

    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        switch (placement) {
            case INTERSTITIAL:
                return false;

            case INLINE:
                return true;

            default:
                return super.supportsPlacement(placement);
        }
    }

    @Override
    void execute() {

        // Reads the key uri, not url as ExpandCommand and OpenUrlCommand do.
        String uri = getStringParam("uri");

        if (uri == null || uri.equals("")) {
            bridge.getMraidBridge().notifyErrorEvent(
                    MraidCommandFactory.CommandType.PLAY_VIDEO.getName(),
                    "Video can't be played with null or empty URL"
            );

            return;
        }

        bridge.getController().playVideo(uri);
    }
}
