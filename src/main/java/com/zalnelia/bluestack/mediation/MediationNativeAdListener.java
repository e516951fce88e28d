/*
 * Native ad callbacks: the inherited click event plus an error report.
 */
package com.zalnelia.bluestack.mediation;

public interface MediationNativeAdListener extends MediationAdListener{
    void onNativeAdError(Exception error);
}
