package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

/**
 * The periodic heartBeat event; it is never queued while offline.
 */
public class HeartbeatEvent extends Event {
    public HeartbeatEvent(Context context) {
        super(context);
        setName("heartBeat");
    }
}
