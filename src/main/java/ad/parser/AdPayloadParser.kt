package ad.parser

import ad.request.AdCallManager
import ad.request.AdRequestInfo
import ad.response.AdFormat
import ad.response.AdPlacement
import ad.response.AdsResponse
import ads.vast.VastAdProcessor
import bidding.Currency2
import config.RemoteConfig
import errors.InvalidFormatTypeException
import kotlinx.coroutines.withTimeout
import location.LocationManager
import mediation.MediationCallback

/**
 * Makes the ad call within timeout ms, parses the answer, reads the VAST of video ads and keeps the ads of the requested
 * formats; an ad of unknown format counts as defaultAdFormatType.
 */
class AdPayloadParser(
    private val adCallManager: AdCallManager,
    private val timeout: Long,
    private val currency: Currency2? = null,
    private val parser: ConfigResponse = AdResponseParser(),
) : AdProvider {

    override suspend fun requestAd(
        adPlacement: AdPlacement,
        adRequest: RemoteConfig,
        adFormats: List<AdFormat>,
        requestListener: MediationCallback,
        locationManager: LocationManager,
        defaultAdFormatType: AdFormat,
    ): AdsResponse {
        val requestInfo = AdRequestInfo(adPlacement, null, locationManager.location, currency)
        val raw = withTimeout(timeout) { adCallManager.performAdCall(requestInfo, adRequest, requestListener) }
        val response = parser.parse(raw, requestListener, true)
        // VAST ads get their creative and pixels from their VAST document.
        val ads = VastAdProcessor(adPlacement.pageId.toString(), timeout).trackEvents(response.ads, requestListener).filter {
            val format = if (it.formatType == AdFormat.UNKNOWN) defaultAdFormatType else it.formatType
            format in adFormats
        }
        if (ads.isEmpty()) {
            throw InvalidFormatTypeException("No ad of the formats $adFormats was received", response.noAdUrl)
        }
        return AdsResponse(ads, response.noAdUrl)
    }
}
