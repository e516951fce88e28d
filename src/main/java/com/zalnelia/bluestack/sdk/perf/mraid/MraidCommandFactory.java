/*
 * Maps an MRAID action name from the page to a command object bound to the given parameters and
 * web view. The static create forwards to the instance held in defaultFactory, so assigning a
 * subclass to that field changes what every create call builds. Actions that match no name map to
 * UNSPECIFIED and yield null, which callers must handle.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import java.util.Map;

public class MraidCommandFactory {

    protected static MraidCommandFactory defaultFactory = new MraidCommandFactory();

    public static MraidCommand create(String action, Map<String, String> params, MraidWebView webView) {
        return defaultFactory.createCommand(action, params, webView);
    }

    protected MraidCommand createCommand(String action, Map<String, String> params, MraidWebView webView) {
        CommandType type = CommandType.fromAction(action);

        switch (type) {
            case CLOSE: {
                return new CloseCommand(params, webView);
            }
            case EXPAND: {
                return new ExpandCommand(params, webView);
            }
            case USECUSTOMCLOSE: {
                return new UseCustomCloseCommand(params, webView);
            }
            case OPEN: {
                return new OpenCommand(params, webView);
            }
            case RESIZE: {
                return new ResizeCommand(params, webView);
            }
            case PLAY_VIDEO: {
                return new PlayVideoCommand(params, webView);
            }
            case STORE_PICTURE: {
                return new StorePictureCommand(params, webView);
            }
            case CREATE_CALENDAR_EVENT: {
                return new CreateCalendarEventCommand(params, webView);
            }
            case SET_ORIENTATION_PROPERTIES: {
                return new SetOrientationPropertiesCommand(params, webView);
            }
            // Reached for UNSPECIFIED.
            default: {
                return null;
            }
        }
    }

     /**
      * Names match exactly and case-sensitively, so usecustomclose must arrive all lowercase while
      * the others are camelCase.
      */
     enum CommandType {
        SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
        CLOSE("close"),
        EXPAND("expand"),
        USECUSTOMCLOSE("usecustomclose"),
        OPEN("open"),
        RESIZE("resize"),
        PLAY_VIDEO("playVideo"),
        STORE_PICTURE("storePicture"),
        CREATE_CALENDAR_EVENT("createCalendarEvent"),
        UNSPECIFIED("");

        private String action;

        CommandType(String action) {
            this.action = action;
        }

        static CommandType fromAction(String action) {
            return lookup(action);
        }

        /**
         * Linear scan over all constants; a null action matches nothing because equals is called
         * on the constant's string, so it also falls back to UNSPECIFIED.
         */
        private static CommandType lookup(String action) {
            for (CommandType type : values()) {
                if (type.action.equals(action)) {
                    return type;
                }
            }
            return UNSPECIFIED;

        }

        String getAction() {
            return action;
        }
    }
}
