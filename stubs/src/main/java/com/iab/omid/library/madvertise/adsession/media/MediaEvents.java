// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): the playback events of a video session, kept in order.
package com.iab.omid.library.madvertise.adsession.media;

import com.iab.omid.library.madvertise.adsession.AdSession;

import java.util.ArrayList;
import java.util.List;

public final class MediaEvents {
    private final List<String> events = new ArrayList<>();

    private MediaEvents() {
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents();
    }

    /**
     * Ignores both arguments, where the SDK rejects a duration at or below zero or a volume
     * outside 0 to 1.
     */
    public void start(float duration, float volume) {
        events.add("start");
    }

    public void volumeChange(float volume) {
        events.add("volumeChange");
    }

    public void adUserInteraction(InteractionType type) {
        events.add(type.name());
    }

    public void playerStateChange(PlayerState state) {
        events.add(state.name());
    }

    public void bufferStart() {
        events.add("bufferStart");
    }

    public void bufferFinish() {
        events.add("bufferFinish");
    }

    public void firstQuartile() {
        events.add("firstQuartile");
    }

    public void midpoint() {
        events.add("midpoint");
    }

    public void thirdQuartile() {
        events.add("thirdQuartile");
    }

    public void complete() {
        events.add("complete");
    }

    public void pause() {
        events.add("pause");
    }

    public void resume() {
        events.add("resume");
    }
}
