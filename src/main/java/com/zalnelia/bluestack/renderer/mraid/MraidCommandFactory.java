/*
 * Maps an MRAID command name to a command object bound to the given parameters and web view. The
 * static create delegates to the protected instance field, so assigning a subclass there changes
 * how commands are built. Names are matched exactly and case-sensitively against CommandType
 * names. An unknown name becomes UNSPECIFIED and yields null, which callers must check.
 */
package com.zalnelia.bluestack.renderer.mraid;

import java.util.Map;

public class MraidCommandFactory {
    protected static MraidCommandFactory instance = new MraidCommandFactory();

    public static MraidCommand create(String commandType, Map parameters, MraidWebView webView) {
        return instance.createCommand(commandType, parameters, webView);
    }

    protected MraidCommand createCommand(String command, Map parameters, MraidWebView bridge) {
        // A null name also yields UNSPECIFIED, because equals on each non-null constant name
        // returns false for null.
        CommandType type = CommandType.fromName(command);

        switch (type) {
            case CLOSE:
                return new CloseCommand(parameters, bridge);

            case EXPAND:
                return new ExpandCommand(parameters, bridge);

            case RESIZE:
                return new ResizeCommand(parameters, bridge);

            case USECUSTOMCLOSE:
                return new UseCustomCloseCommand(parameters, bridge);

            case STORE_PICTURE:
                return new StorePictureCommand(parameters, bridge);

            case OPEN:
                return new OpenUrlCommand(parameters, bridge);

            case CREATE_CALENDAR_EVENT:
                return new CreateCalendarEventCommand(parameters, bridge);

            case SET_ORIENTATION_PROPERTIES:
                return new SetOrientationCommand(parameters, bridge);

            case PLAY_VIDEO:
                return new PlayVideoCommand(parameters, bridge);

            // Reached for UNSPECIFIED, so the factory returns null.
            default:
                return null;
        }
    }

    enum CommandType {
        SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
        CLOSE("close"),
        EXPAND("expand"),
        /**
         * Matched only in this lowercase spelling; useCustomClose falls to UNSPECIFIED.
         */
        USECUSTOMCLOSE("usecustomclose"),
        OPEN("open"),
        RESIZE("resize"),
        PLAY_VIDEO("playVideo"),
        STORE_PICTURE("storePicture"),
        CREATE_CALENDAR_EVENT("createCalendarEvent"),
        UNSPECIFIED("");

        private String value;

        CommandType(String value) {
            this.value = value;
        }

        static CommandType fromName(String value) {
            return lookup(value);
        }

        private static CommandType lookup(String value) {
            // Linear scan over the ten constants; the first exact match wins.
            for (CommandType type : CommandType.values()) {
                if (type.getName().equals(value)) {
                    return type;
                }
            }

            return CommandType.UNSPECIFIED;
        }

        /**
         * Commands also use this as the action name in error events, for example open in
         * OpenUrlCommand.
         */
        String getName() {
            return value;
        }
    }
}
