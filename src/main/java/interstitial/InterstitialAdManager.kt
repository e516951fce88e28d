/*
 * Loads and shows one interstitial ad at a time for a placement or a bidding result, and reports
 * each outcome to a Listener through a Handler. loadAd checks adStatus. Only in NOT_AVAILABLE does
 * it launch a coroutine on Dispatchers.Default, which builds a lifecycle controller and a loading
 * manager through the injectable factories. That coroutine obtains an InterstitialAdapter and
 * registers this manager as the adapter's listener. Adapter callbacks are reposted to the
 * handler's looper before reaching the Listener. The state shared across threads is adapter,
 * loadJob and handler, and adStatus checks loadJob before the adapter.
 */
package interstitial

import lifecycle.AdLifecycleController
import lifecycle.AdLifecycleControllerImpl
import sdk.adloading.AdLoadingManager
import sdk.adloading.AdLoadingManagerImpl
import bidding.BiddingResult
import customerfeedback.CustomerFeedbackControllerImpl
import ads.measurement.MeasurementAdapter
import app.device.AppUtil
import app.device.DeviceInfo
import app.device.DisplaySdkInfo
import network.NetworkInfoProvider.NetworkType
import identity.Identity
import feedbacklogging.RemoteLogger
import sdkerror.SasException as AdException
import ad.response.AdEnvironment
import ad.response.AdFormat
import ad.response.AdInfo
import ad.response.AdPlacement
import ad.response.AdAdapterCustomizationFactories
import ad.response.AdState
import ad.request.SASAdCallManagerImpl
import remote.config.RemoteConfigManagerImpl
import mediation.MediationCallback
import logging.MediationRequest
import helper.ActivityHelper
import library.LibraryInfo
import sdk.SasSdk
import app.debug.AppLogger
import util.UrlOpener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.callara.displaysdk.adadapter.InterstitialAdapter
import ad.adapter.AdAdapterSelectorImpl
import ad.parser.AdPayloadParser
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * The default factories call the companion builders with parentActivity. Callers can pass their
 * own factories to swap the lifecycle controller or loading manager.
 */
class InterstitialAdManager(
    parentActivity: Activity,
    private val adPlacement: AdPlacement,
    private val biddingAdResponse: BiddingResult? = null,
    private val adLifecycleControllerFactory: (MediationCallback) -> AdLifecycleController = { callback ->
        createLifecycleController(parentActivity, callback)
    },
    private val adLoadingManagerFactory: (AdEnvironment, AdLifecycleController, MediationCallback) -> AdLoadingManager = { contextInfo, lifecycleController, remoteLoggerManager ->
        createLoadingManager(parentActivity, contextInfo, lifecycleController, remoteLoggerManager)
    }
) : InterstitialAdapter.Listener {
    constructor(activity: Activity, adPlacement: AdPlacement) : this(activity, adPlacement, null)
    // The placement is taken from the bidding result. Because biddingAdResponse is then non-null,
    // loadAdCoroutine renders that result instead of requesting by placement.
    constructor(activity: Activity, biddingAdResponse: BiddingResult) : this(activity, biddingAdResponse.adPlacement, biddingAdResponse)

    // Most callbacks arrive via handler.post on the looper captured by the last loadAd, or at
    // construction if loadAd has not run. onAdOpened and onAdExpanded are the exception: they are
    // forwarded directly from the lifecycle controller's thread.
    interface Listener {
        fun onClosed()
        fun onShown()
        fun onShowFailed(exception: AdException)
        fun onLoadFailed(exception: AdException)
        fun onAdOpened()
        fun onAdExpanded()
        fun onLoaded(adInfo: AdInfo)
        fun onInterstitialAdClicked()
    }

    // With no adapter this yields an AdInfo whose five fields are all null and whose map is empty.
    private val adInfo: AdInfo get() = adapter?.adInfo ?: AdInfo(null, null, null, null, null, emptyMap())

    // A load that is still running takes precedence over the adapter's own state.
    val adStatus: AdState get() = if (loadJob?.isCompleted == false) {
        AdState.LOADING
    } else adapter?.adStatus ?: AdState.NOT_AVAILABLE
    // Assigned on the background coroutine at the end of loadAdCoroutine. It is cleared by
    // releaseAdapter.
    private var adapter: InterstitialAdapter? = null

    var listener: Listener? = null
    private var loadJob: Job? = null
    private var lifecycleController: AdLifecycleController? = null
    // Uses the calling thread's looper, or the main looper if that thread has none. loadAd
    // replaces it, so results go to the thread of the latest load.
    private var handler: Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    // Lazy, so the AdEnvironment is built on the first load and reused by every later load. This
    // includes the network type read at that moment.
    private val contextInfoProvider = lazy { createContextInfo(parentActivity) }

    // Only READY reaches adapter.show(). A synchronous exception from show() and every other state
    // both end in onShowFailed, which posts the failure instead of calling the Listener inline.
    fun show() {
        when (adStatus) {
            AdState.READY -> {
                try {
                    adapter?.show()
                } catch (exception: Exception) {
                    onShowFailed(exception)
                }
            }
            AdState.LOADING, AdState.SHOWING, AdState.NOT_AVAILABLE -> {
                onShowFailed(AdException(AdException.Reason.FAILED_TO_SHOW, "There is no interstitial ad available."))
            }
        }
    }

    // Every outcome, even an immediate one, is posted, so the Listener never runs inside the
    // loadAd call itself. For example, a READY manager answers with onLoaded for the already
    // loaded ad rather than loading again.
    fun loadAd() {
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        when (adStatus) {
            AdState.SHOWING -> {
                handler.post { postAlreadyShowing() }
            }
            AdState.LOADING -> {
                handler.post { postLoadFailed() }
            }
            AdState.READY -> {
                handler.post { postAlreadyLoaded() }
            }
            AdState.NOT_AVAILABLE -> {
                // Destroys any adapter that no longer reports an available ad before a fresh load
                // replaces it.
                releaseAdapter()
                AppLogger.getInstance().info("SASInterstitialManager is loading ad for placement: $adPlacement")
                // A new scope is created per load. Only AdException failures from loadAdCoroutine
                // are turned into onLoadFailed.
                loadJob = CoroutineScope(Dispatchers.Default).launch {
                    try {
                        loadAdCoroutine()
                        // Posted after loadAdCoroutine has stored the adapter, so adInfo and
                        // adStatus read the new adapter when the Listener runs.
                        handler.post {
                            loadJob = null
                            AppLogger.getInstance().info("SASInterstitialManager did load ad successfully")
                            listener?.onLoaded(adInfo)
                        }
                    } catch (exception: AdException) {
                        handler.post {
                            loadJob = null
                            AppLogger.getInstance().error("SASInterstitialManager did fail to load ad: $exception")
                            listener?.onLoadFailed(exception)
                        }
                    }
                    // The job reference is dropped in the posted callbacks, before the listener runs.
                    // adStatus treats a null job like a finished one and falls back to the adapter's state.
                }
            }
        }
    }

    // The same MediationRequest is handed both to the lifecycle controller factory and to the
    // loading manager factory as its callback.
    private suspend fun loadAdCoroutine() {
        val adFormat = AdFormat.INTERSTITIAL
        val loadingManagerRemoteLogger =
            MediationRequest(adFormat, contextInfoProvider.value, SasSdk)
        val lifecycleControllerInstance = adLifecycleControllerFactory(loadingManagerRemoteLogger)
        // These two events bypass the handler and reach the Listener on whatever thread the
        // controller calls them from.
        lifecycleControllerInstance.listeners.add(object : AdLifecycleController.Listener {
            override fun onExpanded() {
                listener?.onAdExpanded()
            }

            override fun onOpened() {
                listener?.onAdOpened()
            }
        })
        val loadingManaged = adLoadingManagerFactory(
            contextInfoProvider.value,
            lifecycleControllerInstance,
            loadingManagerRemoteLogger
        )
        // With no bidding result, the request is made by placement with the single-format list
        // [INTERSTITIAL] and default customization factories. Otherwise the bidding result is
        // rendered directly.
        val loadedAdapter = when (biddingAdResponse) {
            null -> loadingManaged.loadAd(
                adPlacement,
                InterstitialAdapter::class.java,
                listOf(
                    adFormat,
                ),
                AdAdapterCustomizationFactories()
            )
            else -> loadingManaged.renderBiddingAd(biddingAdResponse, InterstitialAdapter::class.java)
        }
        // The listener is attached before the adapter is published to the field, so any callback
        // it emits is routed through this manager.
        loadedAdapter.setInterstitialAdapterListener(this)
        adapter = loadedAdapter
        lifecycleController = lifecycleControllerInstance
    }

    // Reached only when loadAd is called while a previous load job is still running.
    private fun postLoadFailed() {
        val exception = AdException(AdException.Reason.PENDING_AD_LOADING)
        AppLogger.getInstance().error("SASInterstitialManager did fail to load ad: $exception")
        listener?.onLoadFailed(exception)
    }

    // Reached when loadAd is called while the adapter reports SHOWING.
    private fun postAlreadyShowing() {
        val exception = AdException(
            AdException.Reason.AD_LOADING_ERROR,
            "An interstitial is currently shown on the screen.",
        )
        AppLogger.getInstance().error("SASInterstitialManager did fail to load ad: $exception")
        listener?.onLoadFailed(exception)
    }

    private fun postAlreadyLoaded() {
        AppLogger.getInstance().info("SASInterstitialManager is already loaded")
        listener?.onLoaded(adInfo)
    }

    private fun postClicked() {
        AppLogger.getInstance().info("SASInterstitialManager has been clicked")
        listener?.onInterstitialAdClicked()
    }

    private fun postClosed() {
        AppLogger.getInstance().info("SASInterstitialManager did close")
        listener?.onClosed()
    }

    // Non-AdException failures are wrapped with the UNKNOWN_ISSUE reason and keep their message.
    // For example, IllegalStateException("x") reaches the Listener as AdException(UNKNOWN_ISSUE,
    // "x").
    private fun postShowFailed(exception: Exception) {
        AppLogger.getInstance().error("SASInterstitialManager did fail to show ad: $exception")
        val sasException =
            if (exception is AdException) exception else AdException(
                AdException.Reason.UNKNOWN_ISSUE,
                exception.message
            )
        listener?.onShowFailed(sasException)
    }

    private fun postShown() {
        AppLogger.getInstance().info("SASInterstitialManager did show successfully")
        listener?.onShown()
    }

    // Calls onDestroy on the adapter before dropping it. Afterwards adStatus is NOT_AVAILABLE
    // unless a load job is running.
    private fun releaseAdapter() {
        adapter?.onDestroy()
        adapter = null
        lifecycleController = null
    }

    // The release runs synchronously, before the posted postClosed. By the time Listener.onClosed
    // runs, adStatus is NOT_AVAILABLE, so calling loadAd from there starts a new load.
    override fun onClosed() {
        handler.post { postClosed() }
        releaseAdapter()
    }

    override fun onShown() {
        handler.post { postShown() }
    }

    // Also receives synchronous exceptions caught in show().
    override fun onShowFailed(e: Exception) {
        handler.post { postShowFailed(e) }
    }

    override fun onInterstitialAdClicked() {
        handler.post {
            postClicked()
        }
    }

    companion object {
        /**
         * Built on the application context rather than the Activity, with the MediationRequest as
         * its callback.
         */
        private fun createLifecycleController(
            activity: Activity,
            remoteLoggerManager: MediationCallback
        ): AdLifecycleController {
            return AdLifecycleControllerImpl(
                activity.applicationContext,
                300L,
                remoteLoggerManager
            )
        }

        /**
         * A single RemoteLogger instance serves as the request store for both the customer
         * feedback controller and the loading manager. The feedback controller's site key comes
         * from the library identifier, and it opens URLs through openUrl with the same context.
         */
        internal fun createLoadingManager(
            activity: Context,
            contextInfo: AdEnvironment,
            lifecycleController: AdLifecycleController,
            remoteLoggerManager: MediationCallback
        ): AdLoadingManager {
            val requestStore = RemoteLogger()
            val adCallManager = SASAdCallManagerImpl(contextInfo)
            val payloadParser = AdPayloadParser(adCallManager, SasSdk.timeout)
            val selector = AdAdapterSelectorImpl(activity)
            val remoteConfigManager = RemoteConfigManagerImpl(activity)
            val measurementAdapter: MeasurementAdapter = MeasurementAdapter.getInstance()
            val siteKey = contextInfo.libraryInfo.identifier
            val activityHelper = ActivityHelper(activity)
            val customerFeedbackController =
                CustomerFeedbackControllerImpl(
                    activity,
                    siteKey,
                    requestStore,
                    activityHelper,
                    { url -> openUrl(activity, url) }
                )
            return AdLoadingManagerImpl(
                payloadParser,
                selector,
                lifecycleController,
                remoteConfigManager,
                remoteLoggerManager,
                measurementAdapter,
                requestStore,
                customerFeedbackController,
                contextInfo,
                SasSdk
            )
        }

        /**
         * Creates a new UrlOpener for each URL.
         */
        private fun openUrl(activity: Context, url: String) {
            val opener = UrlOpener(activity)
            opener.open(url)
        }

        /**
         * Collects library, SDK, device, identity, app and current network details into one
         * AdEnvironment. The Identity is created with a null second argument.
         */
        internal fun createContextInfo(activity: Context): AdEnvironment {
            val libInfo = LibraryInfo
            val sdkInfo = DisplaySdkInfo.getInstance()
            val deviceInfo = DeviceInfo
            val adIdentity = Identity(activity, null)
            val appUtil: AppUtil = AppUtil.getSharedInstance(activity)
            val currentNetType = NetworkType.current()

            return AdEnvironment(
                libInfo,
                sdkInfo,
                deviceInfo,
                adIdentity,
                appUtil,
                currentNetType
            )
        }
    }
}
