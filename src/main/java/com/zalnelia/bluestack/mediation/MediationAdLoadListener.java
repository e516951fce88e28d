/*
 * Generic load callback that gets either the loaded ad or the failure exception.
 */
package com.zalnelia.bluestack.mediation;

public interface MediationAdLoadListener<MediationAd> {
    void onFailure(Exception e);

    void onLoad(MediationAd mediationAd);
}
