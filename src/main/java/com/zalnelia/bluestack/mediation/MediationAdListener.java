/*
 * Callback contract with one click notification, which MediationNativeAdListener extends.
 */
package com.zalnelia.bluestack.mediation;

public interface MediationAdListener {
    void onAdClicked();
}
