// Stand-in for the Prebid Mobile SDK (ad service): a banner ad unit of a mediation (fetch in
// MediationBaseAdUnit).
package org.prebid.mobile.api.mediation;

import android.content.Context;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate;

public class MediationBannerAdUnit extends MediationBaseAdUnit {
    public MediationBannerAdUnit(Context context, String configId, AdSize size, PrebidMediationDelegate delegate) {
        super(configId, size.width, size.a(), delegate);
    }

    /** Stops the unit's automatic refresh; the stand-in never refreshes. */
    public void j() {
    }
}
