/*
 * Rewarded ad handle that takes a MediationRewardedAdListener, shows through a Context, and can be
 * destroyed.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface MediationRewardedAd {
    void setMediationRewardedAdListener(MediationRewardedAdListener listener);

    void show(Context context);

    void destroy();
}
