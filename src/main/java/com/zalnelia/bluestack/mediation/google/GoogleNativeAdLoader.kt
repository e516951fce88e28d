/*
 * Loads Google native ads through an Ad Manager request built from the mediation configuration.
 * The server parameters supply a content URL first, then the mediation extras add keywords,
 * targeting and possibly a different content URL.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import com.zalnelia.bluestack.mediation.NativeAdMediationConfiguration
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class GoogleNativeAdLoader(context: Context) : GoogleNativeAdAdapter(context) {
    private fun buildRequest(
        configuration: NativeAdMediationConfiguration
    ): AdManagerAdRequest.Builder {
        val builder = AdManagerAdRequest.Builder()

        // Defaults to an empty string, which isValidContentUrl rejects, so a missing key leaves
        // the content URL unset.
        val contentUrl = configuration.serverParameters.getString("contentUrl", "")
        if (AdRequestExtrasApplier.isValidContentUrl(contentUrl)) {
            builder.setContentUrl(contentUrl)
        }

        // This runs after the server URL is set, so a valid contentUrl in the extras replaces it.
        AdRequestExtrasApplier.applyRequestExtras(
            builder,
            configuration.mediationExtras,
            getContext()
        )

        return builder
    }

    /**
     * A new request is built on every call, so changes to the configuration are picked up each
     * time.
     */
    override fun startLoad(
        adLoader: AdLoader,
        nativeAdMediationConfiguration: NativeAdMediationConfiguration
    ) = adLoader.loadAd(buildRequest(nativeAdMediationConfiguration).build())
}
