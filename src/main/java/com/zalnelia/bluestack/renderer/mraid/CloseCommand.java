/*
 * MRAID command that forwards close to the controller. It does not override supportsPlacement, so
 * it reports no placement as supported.
 */
package com.zalnelia.bluestack.renderer.mraid;

import java.util.Map;

class CloseCommand extends MraidCommand {

    CloseCommand(Map parameters, MraidWebView bridge) {
        super(parameters, bridge);
    }

    @Override
    void execute() {
        this.bridge.getController().close();
    }
}
