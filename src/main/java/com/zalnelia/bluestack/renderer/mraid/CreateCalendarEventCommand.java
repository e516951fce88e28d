/*
 * MRAID command that passes its whole parameter map, as received, to the controller's
 * createCalendarEvent. It reports every placement as supported.
 */
package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

class CreateCalendarEventCommand extends MraidCommand {
    CreateCalendarEventCommand(Map parameters, MraidWebView bridge) {
        super(parameters, bridge);
    }

    @Override
    protected boolean supportsPlacement(PlacementType placement) {
        return true;
    }

    @Override
    void execute() {
        bridge.getController().createCalendarEvent(parameters);
    }
}
