/*
 * Configures a banner adapter request, adding the ad width and height to the base context,
 * parameters, timeout and privacy state.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context

import androidx.annotation.Keep

@Keep
class MediationBannerAdConfiguration(context: Context, val adWidth: Int, val adHeight: Int, serverParams: Map<String, String>, localParams: Map<String, Any>, timeoutInMillis: Int, privacy: MediationPrivacyState? = null): MediationAdConfiguration(context, serverParams, localParams, timeoutInMillis, privacy)
