/*
 * Reports a mediation ad load: failure goes to onError, and success returns a listener for the
 * loaded ad.
 */
package com.zalnelia.bluestack.mediation.nativead;

import androidx.annotation.Keep;

@Keep
public interface MediationAdLoadListener<MediationAd, MediationAdListener> {
    void onError(Exception exception);

    MediationAdListener onSuccess(MediationAd mediationAd);
}
