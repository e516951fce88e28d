package ad.response

import dsa.DsaConfig
import verification.AdVerification
import sas.video.SasVideoTrackingEvent
import viewability.ViewabilityTrackingEvent

/**
 * Only adapterClassName is required; every other property defaults to null, except formatType,
 * which defaults to AdFormat.UNKNOWN. Null therefore means "not set", so nullable flags such as
 * closeOnClick have three states, and readers must choose what null implies. The generated equals,
 * hashCode and copy cover every constructor property. copy is shallow, so lists and maps are
 * shared between copies.
 */
data class AdResponse(
    val adapterClassName: String,
    val formatType: AdFormat = AdFormat.UNKNOWN,
    val bannerIntegrationType: Int? = null,
    val insertionId: String? = null,
    val htmlContent: String? = null,
    val scriptUrl: String? = null,
    val trackingScript: String? = null,
    val impressionPixelUrls: List<String>? = null,
    val isImpressionPixelInAdMarkup: Boolean? = null,
    val adLoadedPixelUrls: List<String>? = null,
    val clickPixelUrls: List<String>? = null,
    val clickThroughUrl: String? = null,
    val viewabilityTrackingEvents: List<ViewabilityTrackingEvent>? = null,
    val videoTrackingEvents: List<SasVideoTrackingEvent>? = null,
    val portraitWidth: Int? = null,
    val portraitHeight: Int? = null,
    val landscapeWidth: Int? = null,
    val landscapeHeight: Int? = null,
    val interstitialDuration: Int? = null,
    val closeOnClick: Boolean? = null,
    val closeButtonAppearanceDelay: Int? = null,
    val videoUrl: String? = null,
    val vastUrl: String? = null,
    val vastMarkup: String? = null,
    val vastErrorPixelUrls: List<String>? = null,
    val adVerifications: List<AdVerification>? = null,
    val adParameters: String? = null,
    val autoCloseWhenVideoEnds: Boolean? = null,
    val skipPolicy: Int? = null,
    val audioMode: Int? = null,
    val blurRadius: Int? = null,
    val redirectOnFirstClick: Boolean? = null,
    val extraParameters: Map<String, *>? = null,
    val backgroundColor: String? = null,
    val creativeWidth: Int? = null,
    val creativeHeight: Int? = null,
    val parallaxVideoWidth: Int? = null,
    val parallaxVideoHeight: Int? = null,
    val parallaxMode: Int? = null,
    val parallaxMarginsMap: Map<String, *>? = null,
    val mediationAdapterClassName: String? = null,
    val mediationSdkId: Int? = null,
    val mediationSdkName: String? = null,
    val mediationServerSideParametersString: String? = null,
    val mediationClientSideParameters: Map<String, Any?>? = null,
    val channelType: Int? = null,
    val nativeAdTitle: String? = null,
    val nativeAdBody: String? = null,
    val nativeAdCallToAction: String? = null,
    val nativeAdAdvertiser: String? = null,
    val nativeAdRating: Double? = null,
    val nativeAdIconImageUrl: String? = null,
    val nativeAdIconImageWidth: Int? = null,
    val nativeAdIconImageHeight: Int? = null,
    val nativeAdCoverImageUrl: String? = null,
    val nativeAdCoverImageWidth: Int? = null,
    val nativeAdCoverImageHeight: Int? = null,
    val biddingPriceCpm: Double? = null,
    val biddingPriceCurrency: String? = null,
    val dsaConfig: DsaConfig? = null
) {
    // An empty companion lets extension functions be declared as AdResponse.Companion members and
    // called on the class name.
    companion object
}
