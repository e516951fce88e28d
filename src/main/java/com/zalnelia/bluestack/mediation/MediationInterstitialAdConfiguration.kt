/*
 * Configures an interstitial adapter request, adding nothing beyond the base context, parameter
 * maps, timeout and optional privacy state.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context

import androidx.annotation.Keep

@Keep
class MediationInterstitialAdConfiguration(context: Context, serverParams: Map<String, String>, localParams: Map<String, Any>, timeoutInMillis: Int, privacy: MediationPrivacyState? = null): MediationAdConfiguration(context, serverParams, localParams, timeoutInMillis, privacy)
