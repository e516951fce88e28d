// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): a measured ad view, started and finished.
package com.iab.omid.library.madvertise.adsession;

import android.view.View;

public final class AdSession {
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!com.iab.omid.library.madvertise.Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        return new AdSession();
    }

    public void registerAdView(View adView) {
        this.adView = adView;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
    }

    public void start() {
        started = true;
    }

    public void finish() {
        finished = true;
    }
}
