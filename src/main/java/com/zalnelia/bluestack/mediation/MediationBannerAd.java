/*
 * Banner ad handle that gives its preferred height in dp and its view, takes a click listener, and
 * can be destroyed.
 */
package com.zalnelia.bluestack.mediation;

import android.view.View;

import androidx.annotation.Keep;

@Keep
public interface MediationBannerAd {
    float getPreferredHeightInDp();

    View getAdView();

    void setMediationBannerAdListener(MediationBannerAdListener listener);

    void destroy();
}
