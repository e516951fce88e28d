/*
 * Contract for an adapter: it loads rewarded and app-open ads, reports each through a typed
 * MediationAdLoadListener, and gives its partner SDK info and version.
 */
package com.zalnelia.bluestack.mediation;

import androidx.annotation.Keep;

@Keep
public interface MediationAdapter {
    void loadRewardedAd(MediationRewardedAdConfiguration adConfiguration, MediationAdLoadListener<MediationRewardedAd> listener);
    void loadAppOpenAd(MediationAppOpenAdConfiguration adConfiguration, MediationAdLoadListener<MediationAppOpenAd> listener);
    PartnerSDKInfo getPartnerSDKInfo();
    String getAdapterVersion();
}
