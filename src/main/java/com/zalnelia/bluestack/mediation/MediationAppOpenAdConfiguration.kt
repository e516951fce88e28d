/*
 * Configures an app-open ad adapter request, adding the app's name, icon, action text and tag to
 * the shared base fields. The server and local parameter maps default to empty.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context

import androidx.annotation.Keep

@Keep
class MediationAppOpenAdConfiguration(
    context: Context,
    val appName: String,
    val appIcon: String,
    val actionText: String,
    val advTag: String,
    serverParams: Map<String, String> = mapOf(),
    localParams: Map<String, Any> = mapOf(),
    timeoutInMillis: Int,
    privacy: MediationPrivacyState? = null
) : MediationAdConfiguration(context, serverParams, localParams, timeoutInMillis, privacy) {
    /**
     * Layout constants for the ad: heights suffixed _IN_DP are in dp, plus a default corner radius
     * of 20.
     */
    companion object {
        const val AD_TAG_VIEW_HEIGHT_IN_DP = 24
        const val SEPARATOR_HEIGHT_IN_DP = 4
        const val APP_BRAND_VIEW_HEIGHT_IN_DP = 32
        val adTopInset = 60
        val adContainerCardBottomPadding = 8
        fun defaultCornerRadius(): Float = 20f
    }
}
