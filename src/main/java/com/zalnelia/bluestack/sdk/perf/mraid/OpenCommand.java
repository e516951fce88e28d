/*
 * Opens the url parameter through the controller; supported for every placement.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class OpenCommand extends MraidCommand {

    OpenCommand (Map<String, String> params, MraidWebView webView) {
        super(params, webView);

    }

    @Override
    void execute() {
        String url = getStringParam("url");
        // A missing url is reported to the page as an open error event and the controller is not
        // called.
        if(url == null) {
            webView.getMraidBridge().notifyErrorEvent(MraidCommandFactory.CommandType.OPEN.getAction(),"Url can not be null.");
            return;
        }

        webView.getController().open(url);
    }

    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        return true;
    }
}
