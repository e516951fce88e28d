/*
 * App-open ad handle with listener registration, display through a Context, and destruction.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface MediationAppOpenAd {
    void setMediationAppOpenAdListener(MediationAppOpenAdListener listener);
    void show(Context context);
    void destroy();
}
