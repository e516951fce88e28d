// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): how a video ad plays.
package com.iab.omid.library.madvertise.adsession.media;

public final class VastProperties {
    private final boolean autoPlay;
    private final Position position;

    private VastProperties(boolean autoPlay, Position position) {
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean autoPlay, Position position) {
        return new VastProperties(autoPlay, position);
    }
}
