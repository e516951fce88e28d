/*
 * Plays the video named by the uri parameter through the controller.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class PlayVideoCommand extends MraidCommand {

    public PlayVideoCommand(Map<String, String> params, MraidWebView webView) {
        super(params, webView);
    }

    @Override
    void execute() {
        // Reads the key uri, not url; null or empty values are reported back to the page as a
        // playVideo error instead of reaching the controller.
        String url = getStringParam("uri");
        if(url != null && !url.equals("")) {
           webView.getController().playVideo(url);
        } else {
            webView.getMraidBridge().notifyErrorEvent(MraidCommandFactory.CommandType.PLAY_VIDEO.getAction(), "Video can't be played with null or empty URL");
        }
    }

    /**
     * Supported only inline; interstitial and any other placement yield false.
     */
    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        switch (placement) {
            case INLINE: {
                return true;
            }
            case INTERSTITIAL: {
                return false;
            }
            default: {
                return super.supportsPlacement(placement);
            }
        }
    }
}
