package ad.parser

import ad.response.AdFormat
import ad.response.AdPlacement
import ad.response.AdsResponse
import config.RemoteConfig
import location.LocationManager
import mediation.MediationCallback

interface AdProvider {
    /**
     * Calls the ad server for adPlacement and returns the ads of the answer in adFormats.
     */
    suspend fun requestAd(
        adPlacement: AdPlacement,
        adRequest: RemoteConfig,
        adFormats: List<AdFormat>,
        requestListener: MediationCallback,
        locationManager: LocationManager,
        defaultAdFormatType: AdFormat,
    ): AdsResponse
}
