/*
 * Runs three ad-call flows (plain load, bidding fetch and bidding render), each limited by
 * sdkConfiguration.adCallTimeout. Each flow first fetches the remote config for the placement's
 * siteId. adCallResolution then asks adProvider for an AdsResponse, and adRendering picks an
 * adapter, wires the lifecycle controller and customer-feedback info, and returns the adapter. Any
 * exception raised inside the timeout is turned into an AdError by toErrorResult and thrown. The
 * lastAdId field is shared state: it holds a pending noAdUrl that loadAd's finally block passes to
 * pixelManager.callPixel, unless rendering completed and cleared it.
 */
package sdk.adloading

import ad.adapter.AdAdapter
import ad.adapter.AdAdapterSelector
import ad.parser.AdProvider
import ad.response.AdAdapterCustomizationFactories
import ad.response.AdEnvironment
import ad.response.AdFormat
import ad.response.AdPlacement
import ad.response.AdsResponse
import ads.measurement.MeasurementAdapter
import lifecycle.AdLifecycleController
import errors.AdCallException
import errors.AdError
import errors.AdFormatException
import errors.AdLoadTimeoutException
import errors.AdLoadingException
import errors.AdTimeoutException
import errors.BiddingException
import errors.InvalidFormatTypeException
import errors.NoAdException
import bidding.BiddingResult
import customerfeedback.CustomerFeedbackController
import customerfeedback.CustomerFeedbackInfo
import feedbacklogging.RemoteLogger
import config.RemoteConfig
import mediation.MediationCallback
import pixel.OmidHelper
import pixel.OmidScriptSink
import remote.config.RemoteConfigSource
import sdk.SasSdk
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import location.LocationManager
import location.LocationManagerImpl

/**
 * The last two constructor parameters have defaults. The locationManager default reads
 * sdkConfiguration and contextInfo, which Kotlin allows because those parameters are declared
 * earlier in the list.
 */
internal class AdLoadingManagerImpl(
    private val adProvider: AdProvider,
    private val adapterSelector: AdAdapterSelector,
    private val adLifecycleController: AdLifecycleController,
    private val remoteConfigManager: RemoteConfigSource,
    private val remoteLoggerManager: MediationCallback,
    private val openMeasurementManager: MeasurementAdapter,
    private val customerFeedbackRemoteLogger: RemoteLogger,
    private val customerFeedbackController: CustomerFeedbackController,
    private val contextInfo: AdEnvironment,
    private val sdkConfiguration: SasSdk,
    private val locationManager: LocationManager = LocationManagerImpl(sdkConfiguration.locationConfig, contextInfo.identity),
    private val pixelManager: OmidScriptSink = OmidHelper.create(null),
) : AdLoadingManager {

    /**
     * Set from a response's or exception's noAdUrl and cleared once rendering finishes. loadAd
     * resets it on entry and reads it in its finally block. There is one field per instance, so
     * each call overwrites it.
     */
    private var lastAdId: String? = null

    /**
     * Requests an ad response without rendering it, passing isFromBidding = true. renderBiddingAd
     * later renders the adResponse held by a BiddingResult.
     */
    override suspend fun loadBiddingAd(
        adPlacement: AdPlacement,
        adFormats: List<AdFormat>
    ): AdsResponse {
        // Runs outside the try, so the IllegalStateException reaches the caller as is instead of
        // being mapped to an AdError.
        checkConfigured()

        return try {
            // If the fetch and the request together outlast adCallTimeout, withTimeout cancels
            // them and throws TimeoutCancellationException, which toErrorResult maps to TIMEOUT.
            withTimeout(sdkConfiguration.adCallTimeout) {
                val adRequest = remoteConfigManager.fetchRemoteConfig(adPlacement.siteId)
                adCallResolution(adPlacement, adFormats, adRequest, true)
            } // withTimeout
        } catch (error: Exception) {
            // error management
            throw error.toErrorResult()
        }
    }

    override suspend fun <T : AdAdapter> loadAd(
        adPlacement: AdPlacement,
        adapterClass: Class<T>,
        adFormats: List<AdFormat>,
        customizationFactories: AdAdapterCustomizationFactories
    ): T {
        checkConfigured()
        // Cleared so that a noAdUrl left by an earlier call is not fired by this call's finally
        // block.
        lastAdId = null

        return try {
            withTimeout(sdkConfiguration.adCallTimeout) {
                val adRequest = remoteConfigManager.fetchRemoteConfig(adPlacement.siteId)
                // The resolved AdsResponse becomes the receiver and is passed on as this to
                // adRendering. Both steps call onRewardEarned with isFromBidding false, so on this
                // path it runs twice.
                with(adCallResolution(adPlacement, adFormats, adRequest, false)) {
                    adRendering(adPlacement, this, adapterClass, customizationFactories, adRequest, false)
                }
            }
        } catch (error: Exception) {
            // error management
            throw error.toErrorResult()
        } finally {
            // Runs on success and on failure, when a URL is still pending
            val pixelUrl = lastAdId
            // catch runs before finally, so a noAdUrl stored by toErrorResult is fired here too.
            // Example: requestAd returns a response with noAdUrl set, then selectAdapter throws;
            // adRendering never reaches its reset, so that URL is called with true.
            if (!pixelUrl.isNullOrBlank()) pixelManager.callPixel(pixelUrl, true)
        }
    }

    override suspend fun <T : AdAdapter> renderBiddingAd(
        biddingResult: BiddingResult,
        adapterClass: Class<T>
    ): T {
        checkConfigured()

        return try {
            withTimeout(sdkConfiguration.adCallTimeout) {
                // A BiddingResult can be rendered only once. A second call throws here and
                // surfaces as AD_LOADING_ERROR.
                if (biddingResult.consumed) {
                    throw BiddingException("Bidding ad response was already consumed")
                }

                // Marked before the fetch, so the result stays consumed even if the fetch fails or
                // the timeout expires.
                biddingResult.consumed = true

                val adRequest = remoteConfigManager.fetchRemoteConfig(biddingResult.adPlacement.siteId)

                // Hands the bidding result's timestamp to onDelayMeasured before rendering starts.
                remoteLoggerManager.onDelayMeasured(biddingResult.timestamp)

                // This path has no customization factories, so null is passed through to the
                // adapter selector.
                adRendering(
                    biddingResult.adPlacement,
                    biddingResult.adResponse,
                    adapterClass,
                    customizationFactories = null,
                    adRequest,
                    true
                )
            }
        } catch (error: Exception) {
            // error management
            throw error.toErrorResult()
        }
    }

    /**
     * Shared by loadAd and loadBiddingAd. It reports the call, applies any customer-feedback
     * config, then asks adProvider for the ads.
     */
    private suspend fun adCallResolution(
        adPlacement: AdPlacement,
        adFormats: List<AdFormat>,
        adRequest: RemoteConfig,
        isFromBidding: Boolean
    ): AdsResponse {
        remoteLoggerManager.onRewardEarned(
            id = adRequest.id,
            formatId = adRequest.adConfig.formatId,
            insertionId = adRequest.adConfig.insertionId,
            isFromBidding = isFromBidding
        )

        // Runs only when the remote config carries a customer-feedback section; otherwise the
        // logger and controller keep whatever they held before.
        adRequest.customerFeedback?.also { customerFeedbackConfig ->
            customerFeedbackRemoteLogger.setConfig(customerFeedbackConfig.loggerConfig)
            customerFeedbackController.setReasons(customerFeedbackConfig.reasons)
            customerFeedbackController.setUrl(customerFeedbackConfig.url)
        }

        return adProvider.requestAd(
            adPlacement = adPlacement,
            adRequest = adRequest,
            adFormats = adFormats,
            requestListener = remoteLoggerManager,
            locationManager = locationManager,
            defaultAdFormatType = sdkConfiguration.defaultAdFormatType
        ).also {
            // Stored so that loadAd's finally block can call it if anything after this point
            // fails.
            lastAdId = it.noAdUrl
        }
    }

    /**
     * Order matters here. The lifecycle controller is configured with the chosen baseAd before the
     * adapter is told about it, and only after that is onAdLoaded signalled.
     */
    private suspend fun <T : AdAdapter> adRendering(
        adPlacement: AdPlacement,
        adResponse: AdsResponse,
        adapterClass: Class<T>,
        customizationFactories: AdAdapterCustomizationFactories?,
        adRequest: RemoteConfig,
        isFromBidding: Boolean
    ): T = with(remoteLoggerManager) {
        onRewardEarned(
            adRequest.id,
            adRequest.adConfig.formatId,
            adRequest.adConfig.insertionId,
            isFromBidding
        )

        onEventStarted(adPlacement)


        // Chooses an adapter for the requested adapterClass from adResponse.ads. The selector also
        // receives the callback, measurement, feedback and environment objects.
        val selectedAdapter = adapterSelector.selectAdapter(
            adapterClass = adapterClass,
            ads = adResponse.ads,
            mediationCallback = remoteLoggerManager,
            measurementAdapter = openMeasurementManager,
            customerFeedbackController = customerFeedbackController,
            adEnvironment = contextInfo,
            adapterCustomizationFactories = customizationFactories
        )

        adLifecycleController.configure(
            baseAd = selectedAdapter.baseAd,
            remoteConfig = adRequest
        )
        selectedAdapter.adapter.onAdLifecycleConfigured(adLifecycleController)

        adLifecycleController.onAdLoaded()

        onLoadStarted()

        // The feedback info mixes the placement, the requested config and the ad that was actually
        // selected. A missing insertionId on the ad is sent as "0".
        customerFeedbackController.setInfo(
            info = CustomerFeedbackInfo(
                pageId = adPlacement.run {
                    pageId.toString()
                },
                formatId = adPlacement.formatId.toInt(),
                keywords = adPlacement.keywordTargeting,
                currentAdFormatType = selectedAdapter.ad.formatType.code,
                requestedFormatId = adRequest.adConfig.formatId,
                insertionId = selectedAdapter.ad.insertionId ?: "0",
                extraParameters = selectedAdapter.ad.extraParameters,
                libraryVersion = contextInfo.libraryInfo.libraryVersion,
                osName = contextInfo.libraryInfo.osName,
                osVersion = contextInfo.libraryInfo.osVersion,
                allowPersonalization = true,
                customIdentifier = contextInfo.identity,
                siteId = adPlacement.siteId.toInt(),
            )
        )
        customerFeedbackController.setMetadata(selectedAdapter.ad.dsaConfig?.rawValue)

        // Reached only when rendering succeeds, so loadAd's finally block sends no pixel for a
        // rendered ad.
        lastAdId = null
        selectedAdapter.adapter
    }

    private fun checkConfigured() {
        if (!sdkConfiguration.isConfigured) {
            throw IllegalStateException("The Callara Display SDK is not yet configured for this application. " +
                    "Please make sure you call 'SASConfiguration.configure(CONTEXT)' before making any ad call.")
        }
    }

    /**
     * Branches are tried in order and the first match wins. Only the timeout-cancellation,
     * AdFormatException/BiddingException and fallback branches notify remoteLoggerManager. The
     * InvalidFormatTypeException and AdFormatException branches also record a noAdUrl for loadAd's
     * finally block.
     */
    private fun Exception.toErrorResult(): AdError {
        return when (this) {
            is AdTimeoutException,
            is AdLoadTimeoutException -> AdError(
                errorType = AdError.ErrorType.TIMEOUT,
                message = message
            )
            is TimeoutCancellationException -> {
                // The exception's message is not passed on; the AdError carries only the type.
                remoteLoggerManager.onPresentFailed(this)
                AdError(errorType = AdError.ErrorType.TIMEOUT)
            }
            is AdCallException -> AdError(
                errorType = AdError.ErrorType.AD_CALL_ERROR,
                message = message
            )
            is NoAdException -> AdError(
                errorType = AdError.ErrorType.NO_AD
            )
            is InvalidFormatTypeException -> {
                // Assigned directly, unlike the AdFormatException branch below, which writes
                // lastAdId only when noAdUrl is non-null.
                lastAdId = this.noAdUrl
                AdError(
                    errorType = AdError.ErrorType.INVALID_FORMAT_TYPE,
                    message = message
                )
            }
            is AdLoadingException -> AdError(
                errorType = AdError.ErrorType.AD_LOADING_ERROR,
                message = message
            )
            is AdFormatException,
            is BiddingException -> {
                // The branch is shared with BiddingException, so the smart cast is needed before
                // reading noAdUrl.
                if (this is AdFormatException) {
                    noAdUrl?.also { lastAdId = it }
                }
                remoteLoggerManager.onDestroyFailed(this)
                AdError(
                    errorType = AdError.ErrorType.AD_LOADING_ERROR,
                    message = message
                )
            }
            else -> {
                // Every exception not listed above becomes UNKNOWN_ISSUE and is reported through
                // onDestroyFailed.
                remoteLoggerManager.onDestroyFailed(this)
                AdError(
                    errorType = AdError.ErrorType.UNKNOWN_ISSUE,
                    message = message
                )
            }
        }
    }
}
