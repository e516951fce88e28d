// Stand-in for the IAB Open Measurement SDK (partner build) that the display SDK measures with: the called members only; sessions record nothing.
package com.iab.omid.library.smartadserver1.adsession;

import android.view.View;

public final class AdSession {
    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void registerAdView(View adView) {
    }

    public void start() {
    }

    public void finish() {
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
    }
}
