/*
 * An overlay event whose name marks either a request for a splash screen or that one was dropped;
 * the setter called last decides which.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

public class OverlayEvent extends Event {
    public OverlayEvent(Context context) {
        super(context);
    }

    public void setDroppedSplashscreen() {
        setName("droppedSplashscreen");
    }

    public void setRequestSplashscreen() {
        setName("requestSplashscreen");
    }
}
