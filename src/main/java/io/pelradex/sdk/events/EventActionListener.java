package io.pelradex.sdk.events;

import io.pelradex.sdk.events.response.ResponseEvent;

/**
 * Receives the backend's response to one event. With skipProcessing set, the response is handed
 * over without running its processData.
 */
public abstract class EventActionListener {
    public boolean skipProcessing;

    public abstract void onResponse(ResponseEvent responseEvent);
}
