/*
 * MRAID command that passes the shouldUseCustomClose flag to the controller; only the exact string
 * true enables custom close.
 */
package com.zalnelia.bluestack.renderer.mraid;

import java.util.Map;

class UseCustomCloseCommand extends MraidCommand {
    UseCustomCloseCommand(Map parameters, MraidWebView bridge) {
        super(parameters, bridge);
    }

    @Override
    void execute() {
        boolean shouldUseCustomClose = getBooleanParam("shouldUseCustomClose");

        bridge.getController().setUseCustomClose(shouldUseCustomClose);
    }
}
