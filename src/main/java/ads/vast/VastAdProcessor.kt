package ads.vast

import ad.request.executeSuspend
import ad.response.AdResponse
import app.debug.AppLogger
import app.device.MainThreadExecutor
import app.device.OffsetParser
import app.device.OffsetParser.OffsetType
import identity.Identity
import library.LibraryInfo
import sdk.HttpClientFactory
import mediation.MediationCallback
import okhttp3.Request
import vastparser.LinearCreative
import vastparser.VastAdInline
import vastparser.VastManager
import vastparser.VastParser
import kotlin.coroutines.cancellation.CancellationException

/**
Handles the parsing of the VAST, either downloaded from a VAST url or embedded into ad responses
 */
internal class VastAdProcessor(
    placementId: String?,
    private val timeoutMillis: Long,
    sasLibraryInfo: LibraryInfo = LibraryInfo,
    private val vastManagerFactory: (String, MediationCallback) -> VastParser = { vastMarkup, remoteLoggerManager ->
        val context = MainThreadExecutor.applicationContext()
        val deviceAdvertisingId = context?.let {
            Identity(it, null).advertisingIdentifier
        }

        VastManager.Builder(vastMarkup)
            .withCaching(false)
            .withRemoteLogger(remoteLoggerManager)
            .withRequestParams {
                VastManager.requestParams(
                    deviceAdvertisingId,
                    "Callara",
                    sasLibraryInfo.version,
                    placementId
                )
            }
            .build()
    },
    private val urlDownloaderLambda: suspend (String) -> String = { url ->
        // Download the VAST XML from the vast url
        HttpClientFactory.newClient(true).newCall(
            Request.Builder().url(url).build()
        ).executeSuspend()
    }
) : EventSender {

    // Returns the ads in input order. Ads whose VAST fails to download or parse, or has no media
    // url, are logged and dropped, so the result can be shorter than the input.
    override suspend fun trackEvents(
        ads: List<AdResponse>,
        remoteLoggerManager: MediationCallback
    ): List<AdResponse> {
        val updatedAds = ArrayList<AdResponse>()

        for (currentAd in ads) {
            // Check if there is no vast data
            val vastUrl = currentAd.vastUrl
            // Ads carrying neither a VAST url nor markup pass through unchanged.
            if (vastUrl.isNullOrBlank() && currentAd.vastMarkup.isNullOrBlank()) {
                updatedAds.add(currentAd)
                continue
            }

            var usedVastMarkup = ""
            var exceptionEncountered: Exception? = null
            var vastAdInline: VastAdInline? = null

            try {
                // Inline markup wins over the url. When markup is blank, the check above
                // guarantees vastUrl is non-blank.
                usedVastMarkup = if (currentAd.vastMarkup.isNullOrBlank()) {
                    // Download the VAST XML from the vast url
                    urlDownloaderLambda(vastUrl as String)
                } else {
                    currentAd.vastMarkup!!
                }

                // Create the VASTManager
                vastAdInline = vastManagerFactory(usedVastMarkup, remoteLoggerManager).parse(timeoutMillis)
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                // Any download, build or parse exception only drops this ad; the loop continues
                // with the next one.
                exceptionEncountered = ex
            }

            if (vastAdInline != null) {
                val ad = AdFactory.createAd(currentAd, vastAdInline!!, usedVastMarkup)
                if (ad != null) {
                    updatedAds.add(ad)
                } else {
                    AppLogger.getInstance().log(TAG, "Could not find a valid media url in received VAST")
                }
            } else {
                // A null result without an exception means the VAST parsed but held no inline ad.
                AppLogger.getInstance().log(TAG, exceptionEncountered?.message ?: "received VAST contains no ad")
            }
        }

        return updatedAds
    }

    companion object AdFactory {
        private const val TAG = "SASVastProcessorImpl"

        /**
         * Parses the skip offset from a [LinearCreative] object.
         *
         * @param linearCreative The [LinearCreative] object containing the skip offset.
         * @return The parsed skip offset (negated for a percentage), or null if not valid.
         */
        private fun parseSkipOffset(linearCreative: LinearCreative): Int? {
            val skipOffsetString = linearCreative.skipOffset ?: return null
            return when (OffsetParser.classify(skipOffsetString)) {
                OffsetType.DURATION -> {
                    val durationMs = OffsetParser.parseOffsetMillis(skipOffsetString)
                    // -1 marks an unparsable duration.
                    durationMs.takeIf { it > -1 }
                }

                OffsetType.PERCENTAGE -> {
                    val percentage = OffsetParser.parsePercentage(skipOffsetString)
                    // The sign tells the two formats apart: "25%" becomes -25, while a duration
                    // stays as positive milliseconds.
                    if (percentage > -1) (-1 * percentage) else null
                }

                else -> null
            }
        }

        /**
         * Creates an updated [AdResponse] object based on the provided [AdResponse] and [VastAdInline].
         *
         * @param ad The original [AdResponse] object to update.
         * @param vastAdInline The [VastAdInline] object containing VAST data.
         * @param usedVastMarkup The VAST markup used for the ad.
         * @return A new [AdResponse] object with updated data, or null if no media file url was found.
         */
        fun createAd(ad: AdResponse, vastAdInline: VastAdInline, usedVastMarkup: String): AdResponse? {
            // Only the first linear creative is used; without one, or without a media file url, no
            // ad is built.
            val creative = vastAdInline.linearCreatives.firstOrNull() ?: return null
            val mediaFile = creative.mediaFile ?: return null
            val mediaFileUrl = mediaFile.url ?: return null

            // With skip policy 2, the skipOffset is parsed from the creative
            var closeButtonAppearanceDelay = ad.closeButtonAppearanceDelay
            var skipPolicy = ad.skipPolicy
            // Policy 2 is always resolved here: 0 with a valid creative skip offset, otherwise 1.
            // The delay from the response is replaced even when the parsed offset is null.
            if (ad.skipPolicy == 2) {
                // Parse the skip offset if available
                closeButtonAppearanceDelay = parseSkipOffset(creative)

                skipPolicy = if (closeButtonAppearanceDelay != null) {
                    0 // skipOffset is valid
                } else {
                    1 // skipOffset is missing or invalid
                }
            }

            // Parse tracking events and viewability tracking events
            return ad.copy(
                impressionPixelUrls = (ad.impressionPixelUrls ?: emptyList()) + vastAdInline.impressionUrls,
                clickPixelUrls = ((ad.clickPixelUrls ?: emptyList()) + (creative.clickUrls ?: emptyList())).takeIf { it.isNotEmpty() },
                clickThroughUrl = ad.clickThroughUrl ?: creative.clickThroughUrl,
                viewabilityTrackingEvents = (ad.viewabilityTrackingEvents ?: emptyList()) + viewabilityEvents(vastAdInline),
                videoTrackingEvents = (ad.videoTrackingEvents ?: emptyList()) + trackingEvents(vastAdInline),
                portraitWidth = ad.portraitWidth ?: mediaFile.width.toInt(),
                portraitHeight = ad.portraitHeight ?: mediaFile.height.toInt(),
                closeButtonAppearanceDelay = closeButtonAppearanceDelay,
                videoUrl = mediaFileUrl,
                vastMarkup = usedVastMarkup,
                vastErrorPixelUrls = vastAdInline.errorUrls.takeIf { it.isNotEmpty() },
                adVerifications = (ad.adVerifications ?: emptyList()) + vastAdInline.adVerification,
                adParameters = ad.adParameters ?: creative.adParameters,
                skipPolicy = skipPolicy
            )
        }
    }
}
