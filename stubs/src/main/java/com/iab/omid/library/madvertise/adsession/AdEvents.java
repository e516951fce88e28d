// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): the load and impression events of a session.
package com.iab.omid.library.madvertise.adsession;

import com.iab.omid.library.madvertise.adsession.media.VastProperties;

public final class AdEvents {
    private boolean loaded;
    private boolean impression;

    private AdEvents() {
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents();
    }

    public void loaded() {
        loaded = true;
    }

    public void loaded(VastProperties vastProperties) {
        loaded = true;
    }

    public void impressionOccurred() {
        impression = true;
    }
}
