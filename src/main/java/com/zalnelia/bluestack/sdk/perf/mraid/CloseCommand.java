/*
 * Handles the MRAID close action by asking the web view's controller to close.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import java.util.Map;

class CloseCommand extends MraidCommand {

    CloseCommand (Map<String, String> params, MraidWebView webView) {
        super(params, webView);
    }

    @Override
    void execute() {
        webView.getController().close();
    }
}
