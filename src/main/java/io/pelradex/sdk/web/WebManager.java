package io.pelradex.sdk.web;

/**
 * The orientation the web overlays open in ("portrait" or "landscape"); null keeps the game's.
 */
public class WebManager {
    public static String webViewActivityOrientation;
}
