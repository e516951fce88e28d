// Stand-in for the Prebid Mobile SDK (ad service): an interstitial ad unit of a mediation, asking
// for a 320x480 ad (fetch in MediationBaseAdUnit).
package org.prebid.mobile.api.mediation;

import android.content.Context;

import java.util.EnumSet;

import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate;

public class MediationInterstitialAdUnit extends MediationBaseAdUnit {
    public MediationInterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> formats, PrebidMediationDelegate delegate) {
        super(configId, 320, 480, delegate);
    }
}
