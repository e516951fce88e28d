/*
 * Reads the url, shouldUseCustomClose and lockOrientation parameters and hands them to the
 * controller's expand.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class ExpandCommand extends MraidCommand {

    ExpandCommand (Map<String, String> params, MraidWebView webView) {
        super(params, webView);
    }

    @Override
    void execute() {
        // A missing url reaches expand as null; both flags are true only for the exact string
        // true, so missing or other values become false.
        String URL = getStringParam("url");
        boolean shouldUseCustomClose = getBooleanParam("shouldUseCustomClose");
        boolean lockOrientation = getBooleanParam("lockOrientation");

        webView.getController().expand(URL, shouldUseCustomClose, lockOrientation);
    }

    /**
     * Supported only for inline placement; interstitial and any other value yield false.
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
