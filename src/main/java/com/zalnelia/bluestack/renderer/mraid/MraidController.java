/*
 * Native actions that the MRAID commands invoke after parsing their parameters: close, resize,
 * expand, video playback, picture storage, calendar events, orientation, URL opening and custom
 * close.
 */
package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;

import java.util.Map;

public interface MraidController {
    void close();

    /**
     * Width, height and offsets arrive as -1 when ResizeCommand could not read them.
     */
    void resize(int width, int height, int offsetX, int offsetY, ScreenCorner customClosePosition, boolean allowOffscreen);

    void playVideo(String url);

    void expand(String url, boolean useCustomClose, boolean lockOrientation);

    void storePicture(String s);

    void createCalendarEvent(Map parameters);

    void setOrientationProperties(boolean allowOrientationChange, ForceOrientation forceOrientation);

    void openUrl(String url);

    void setUseCustomClose(boolean shouldUseCustomClose);
}
