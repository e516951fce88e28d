/*
 * Loads a native ad with an Ad Manager request built from the mediation configuration: the server
 * parameters supply a content URL, then AdsUtils applies the mediation extras, and a valid extras
 * content URL is set after the server one.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import com.zalnelia.bluestack.mediation.NativeAdMediationConfiguration
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class AdManagerMediationNativeAd(context: Context) : GoogleMediationNativeAd(context) {

    override fun load(adLoader: AdLoader, nativeAdMediationConfiguration: NativeAdMediationConfiguration) {
        adLoader.loadAd(createRequest(nativeAdMediationConfiguration).build())
    }

    private fun createRequest(nativeAdMediationConfiguration: NativeAdMediationConfiguration): AdManagerAdRequest.Builder {
        val builder = AdManagerAdRequest.Builder()
        // A missing key gives an empty string, which fails validation and leaves the content URL
        // unset.
        val contentUrl = nativeAdMediationConfiguration.serverParameters.getString("contentUrl", "")
        if (AdsUtils.isValidContentUrl(contentUrl)) {
            builder.setContentUrl(contentUrl)
        }
        AdsUtils.configureAdRequest(builder, nativeAdMediationConfiguration.mediationExtras, context)
        return builder
    }
}
