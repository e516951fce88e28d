package sdk.adloading

import ad.adapter.AdAdapter
import ad.response.AdAdapterCustomizationFactories
import ad.response.AdFormat
import ad.response.AdPlacement
import ad.response.AdsResponse
import bidding.BiddingResult

/**
 * Runs an ad load: configuration, ad call, then the adapter that renders the ad.
 */
interface AdLoadingManager {
    suspend fun loadBiddingAd(adPlacement: AdPlacement, adFormats: List<AdFormat>): AdsResponse

    suspend fun <T : AdAdapter> loadAd(
        adPlacement: AdPlacement,
        adapterClass: Class<T>,
        adFormats: List<AdFormat>,
        customizationFactories: AdAdapterCustomizationFactories,
    ): T

    suspend fun <T : AdAdapter> renderBiddingAd(biddingResult: BiddingResult, adapterClass: Class<T>): T
}
