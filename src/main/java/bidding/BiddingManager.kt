/*
 * Loads one bidding ad for a fixed placement and format on a background coroutine and reports the
 * outcome through Callback on a handler thread. loadAd guards against overlapping loads using
 * loadJob, then loadAdCoroutine builds a remote logger, a lifecycle controller and an
 * AdLoadingManager through the injectable factories. It requests the ad and turns the first ad's
 * price fields into a BiddingResult. The companion object supplies the default factories and the
 * lazily built AdEnvironment that every load reuses.
 */
package bidding

import ad.adapter.AdAdapterSelectorImpl
import lifecycle.AdLifecycleController
import lifecycle.AdLifecycleControllerImpl
import sdk.adloading.AdLoadingManager
import sdk.adloading.AdLoadingManagerImpl
import sdkerror.SasException as AdException
import ad.parser.AdPayloadParser
import feedbacklogging.RemoteLogger as AdRequestQueue
import ad.request.SASAdCallManagerImpl as AdCallManagerImpl
import ad.response.AdEnvironment
import ad.response.AdFormat
import ad.response.AdPlacement
import ad.response.AdsResponse
import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import customerfeedback.CustomerFeedbackControllerImpl
import app.device.AppUtil
import app.device.DeviceInfo
import app.device.DisplaySdkInfo
import library.LibraryInfo
import network.NetworkInfoProvider.NetworkType
import ads.measurement.MeasurementAdapter
import logging.MediationRequest as MediationCallbackImpl
import mediation.MediationCallback as Monitoring
import sdk.SasSdk as ConfigResponse
import util.UrlOpener as ExternalBrowser
import sdk.SasSdk as SdkConfig
import identity.Identity
import app.debug.AppLogger
import remote.config.RemoteConfigManagerImpl
import helper.ActivityHelper as ClickthroughHandler
import java.util.Date

/**
 * Contains methods to request bidding ads
 *
 * @property contxt Android [android.content.Context]
 * @property adPlacement Placement used for ad call
 * @property formatType Format type
 * @property currency Currency in which bidding prices are expressed
 * @property callback Callback used by SDK to communicate ad loading status
 * @property adLoadingManagerFactory Factory closure used to obtain [AdLoadingManager]
 * @property remoteLoggerManagerFactory Factory closure used to obtain [Monitoring] instance.
 * @property getCreationTimeLambda Closure returning the timestamp stored in each [BiddingResult]
 */
internal class BiddingManager(
    private val contxt: Context,
    private val adPlacement: AdPlacement,
    private val formatType: FormatType,
    private val currency: Currency2,
    private val adLoadingManagerFactory: (AdEnvironment, AdLifecycleController, Monitoring) -> AdLoadingManager = { contextInfo, lifecycleController, remoteLoggerManager ->
        createAdLoadingManager(
            currency,
            contxt,
            contextInfo,
            lifecycleController,
            remoteLoggerManager
        )
    },
    private val remoteLoggerManagerFactory: (AdFormat, AdEnvironment, ConfigResponse) -> Monitoring = { adFormatType, contextInfo, configuration ->
        createRemoteLogger(adFormatType, contextInfo, configuration)
    },
    private val getCreationTimeLambda: () -> Long = { currentTimeMillis() }
) {
    // Holds the running load and is set back to null at the end of that load's coroutine, so a
    // non-null, incomplete job means a load is in flight.
    private var loadJob: Job? = null
    // Replaced on every loadAd call, so results are posted to the looper of whichever thread last
    // called loadAd, or to the main looper if that thread has none.
    private var handler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    // Read when the posted block runs, not when the load starts, so a callback set mid-load still
    // receives the result; if it is null, the result is dropped.
    var callback: Callback? = null
    // Built once on the first load and then shared by both factories on every later load, so its
    // network type reflects the first load, not the current one.
    private val contextInfoLazy = lazy { createContextInfo(contxt) }

    /**
     * Instantiates a [BiddingManager] using supplied parameters
     *
     * @property adPlacement [AdPlacement] used for ad call
     * @property formatType Format type
     * @property currency Currency in which bidding prices are expressed
     */
    constructor(context: Context, adPlacement: AdPlacement, formatType: FormatType, currency: Currency2) : this(
        contxt = context,
        adPlacement = adPlacement,
        formatType = formatType,
        currency = currency
    )

    /** To be called by the developer to issue bidding ad call */
    fun loadAd() {
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        val localLoadJob = loadJob
        // A second call during an active load does not disturb it; the caller gets
        // PENDING_AD_LOADING, posted asynchronously like every other outcome.
        if (localLoadJob != null && !localLoadJob.isCompleted) {
            handler.post {
                AdException(
                    AdException.Reason.PENDING_AD_LOADING
                ).also { AppLogger.getInstance().error("SASBiddingManager did fail to load ad: " + it) }
                    .also { callback?.onBiddingManagerAdFailedToLoad(it) }
            }
            return
        }
        cancelLoadJob()

        // A fresh scope is created per load and is not tied to any Android lifecycle; the work
        // runs on the Default dispatcher, off the caller's thread.
        loadJob = CoroutineScope(Dispatchers.Default).launch {
            try {
                val bidObject = loadAdCoroutine()
                handler.post {
                    AppLogger.getInstance().info("SASBiddingManager did load ad successfully")

                    callback?.onBiddingManagerAdLoaded(bidObject)
                }
            } catch (adException: AdException) {
                handler.post {
                    AppLogger.getInstance().error("SASBiddingManager did fail to load ad: " + adException)

                    callback?.onBiddingManagerAdFailedToLoad(adException)
                }
            }

            // Runs after the result is posted, which lets the next loadAd pass the pending check.
            loadJob = null
        }
    }

    private fun cancelLoadJob() {
        loadJob?.cancel()
    }

    private suspend fun loadAdCoroutine(): BiddingResult {
        // UNKNOWN is still requested, as AdFormat.UNKNOWN.
        val transformedFormat = formatType.toAdFormat()

        // The same logger instance is handed to both the lifecycle controller and the loading
        // manager.
        val remoteLoggerManager =
            remoteLoggerManagerFactory(transformedFormat, contextInfoLazy.value, SdkConfig)

        val applicationContext = contxt.applicationContext

        val lifecycleController = AdLifecycleControllerImpl(applicationContext, 0, remoteLoggerManager)
        val adLoadingManager = adLoadingManagerFactory(contextInfoLazy.value, lifecycleController, remoteLoggerManager)

        val adFormats = listOf(transformedFormat)
        // Suspends until the response arrives; an AdException thrown here reaches loadAd
        // unchanged.
        val adResponse = adLoadingManager.loadBiddingAd(adPlacement, adFormats)

        // Any failure in this block is rethrown as AD_LOADING_ERROR: an empty ads list (first
        // throws), a price that is null or not a Double (the cast fails), or an unknown currency
        // code.
        try {
            val ad = adResponse.ads.first()
            val cpmPrice = ad.biddingPriceCpm as Double
            val rawCurrency = ad.biddingPriceCurrency as String
            // The currency comes from the response and shadows the constructor field. For example,
            // "usd" is uppercased to USD, while "XYZ" throws and ends up as AD_LOADING_ERROR.
            val currency = Currency2.fromCode(rawCurrency)
            val bidPrice = BidPrice(cpm = cpmPrice, currency = currency)
            return BiddingResult(
                adPlacement = adPlacement,
                price = bidPrice,
                formatType = formatType,
                adResponse = AdsResponse(listOf(ad), null),
                timestamp = getCreationTimeLambda()
            )
        } catch (e: Exception) {
            throw AdException(
                reason = AdException.Reason.AD_LOADING_ERROR,
                message = "The received ad does not contain valid bidding price information"
            )
        }
    }

    /** Listener notified of the bidding ad loading status */
    interface Callback {
        /**
         * Invoked on the handler's thread with the priced first ad.
         */
        fun onBiddingManagerAdLoaded(biddingResult: BiddingResult)
        /**
         * Invoked on the handler's thread, both for a pending load and for a failed one.
         */
        fun onBiddingManagerAdFailedToLoad(exception: Exception)
    }

    companion object {
        private fun currentTimeMillis(): Long = Date().time

        /**
         * Default AdLoadingManager builder. Each call creates fresh collaborators, and the single
         * adRequestQueue is shared by the feedback controller and the loading manager.
         */
        private fun createAdLoadingManager(
            currency: Currency2,
            context: Context,
            contextInfo: AdEnvironment,
            lifecycleController: AdLifecycleController,
            remoteLoggerManager: Monitoring
        ): AdLoadingManager {
            val adRequestQueue = AdRequestQueue()
            val adCallManager = AdCallManagerImpl(contextInfo)
            // Read from SdkConfig each time a manager is built, so a changed timeout applies from
            // the next load.
            val timeout = SdkConfig.timeout
            // The constructor currency is passed on to the payload parser here, separate from the
            // currency parsed from the response.
            val adPayloadParser = AdPayloadParser(adCallManager, timeout, currency)
            val adapterSelector = AdAdapterSelectorImpl(context)
            val remoteConfigManager = RemoteConfigManagerImpl(context)
            val instance = MeasurementAdapter.getInstance()
            val appId = contextInfo.libraryInfo.identifier
            val clickthroughHandler = ClickthroughHandler(context)
            // Feedback clickthrough URLs are opened through openUrl.
            val customerFeedbackController = CustomerFeedbackControllerImpl(
                context, appId, adRequestQueue, clickthroughHandler,
                clickthroughHandler = { url -> openUrl(context, url) }
            )
            return AdLoadingManagerImpl(
                adPayloadParser,
                adapterSelector,
                lifecycleController,
                remoteConfigManager,
                remoteLoggerManager,
                instance,
                adRequestQueue,
                customerFeedbackController,
                contextInfo,
                SdkConfig
            )
        }

        private fun createRemoteLogger(
            adFormatType: AdFormat,
            contextInfo: AdEnvironment,
            configuration: ConfigResponse
        ): Monitoring {
            return MediationCallbackImpl(adFormatType, contextInfo, configuration)
        }

        /**
         * Captures library, display, device, identity, app and current network information into
         * one environment snapshot.
         */
        private fun createContextInfo(context: Context): AdEnvironment = AdEnvironment(
            LibraryInfo,
            DisplaySdkInfo.getInstance(),
            DeviceInfo,
            Identity(context, null),
            AppUtil.getSharedInstance(context),
            NetworkType.current()
        )

        private fun openUrl(context: Context, url: String) {
            ExternalBrowser(context).open(url)
        }
    }
}
