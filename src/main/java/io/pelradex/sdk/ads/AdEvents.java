package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

/**
 * Reports what happened to an ad to the backend, one event each, named after the happening.
 */
public class AdEvents {
    private static void track(Context context, String name) {
        Event event = new Event(context);
        event.setName(name);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public static void moreAppsDidDisplay(Context context) {
        track(context, "moreAppsDidDisplay");
    }

    public static void moreAppsDidClose(Context context) {
        track(context, "moreAppsDidClose");
    }
}
