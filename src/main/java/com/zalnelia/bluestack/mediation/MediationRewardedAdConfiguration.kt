/*
 * Configures a rewarded ad adapter request with only the base fields; it carries no
 * reward-specific values.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context

import androidx.annotation.Keep

@Keep
class MediationRewardedAdConfiguration(context: Context, serverParams: Map<String, String>, localParams: Map<String, Any>, timeoutInMillis: Int, privacy: MediationPrivacyState? = null): MediationAdConfiguration(context, serverParams, localParams, timeoutInMillis, privacy)
