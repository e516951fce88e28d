package com.zalnelia.bluestack.mediation.applovin

import com.applovin.mediation.MaxError
import com.zalnelia.bluestack.error.TimeOutError
import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.applovin.adloader.AdLoaderFactory
import com.zalnelia.bluestack.mediation.applovin.utils.Scheduler
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/**
 * Base class for an AppLovin ad loader.
 *
 * Provides load timeouts, automatic ad destruction and thread handling via main thread.
 *
 * @param [config] Configuration for mediation ad.
 * @param [mediationAdLoadListener] Listener to report events back to the SDK.
 * @param [mainDispatcher] a coroutine dispatcher for Main thread operations.
 * @param [scheduler] a scheduler instance that handles timeout operations
 */
internal abstract class BaseAdLoader<MediationAd, MaxAd : Any> constructor(
    protected val config: MediationAdConfiguration,
    mediationAdLoadListener: MediationAdLoadListener<MediationAd>,
    mainDispatcher: CoroutineDispatcher,
    private val scheduler: Scheduler
) {

    private val scope: CoroutineScope = CoroutineScope(mainDispatcher)

    /**
     * Held atomically and cleared with getAndSet(null), so the load listener hears at most once,
     * from whichever of success, error or timeout comes first.
     */
    private val listener = AtomicReference<MediationAdLoadListener<MediationAd>?>(
        mediationAdLoadListener
    )

    private var loadedAd: MaxAd? = null

    protected abstract fun getLogTag(): String

    protected abstract fun createAd(adUnitId: String): MaxAd

    protected abstract fun destroyAd(ad: MaxAd)

    /**
     * Loads ad unit.
     */
    fun load() {
        scope.launch {
            AdLoaderFactory.createAdUnit(config).apply {
                // A non-Exception Throwable is wrapped so that fail() always receives an
                // Exception.
                onFailure { error ->
                    fail((error as? Exception) ?: Exception(error))
                }

                onSuccess {
                    DebugLog.d(getLogTag(), "Loading ad for unit ${it.adUnitId}")
                    // The timer starts before the ad is created, so a load that never calls back
                    // still ends in fail().
                    startTimeout()
                    loadedAd = createAd(it.adUnitId)
                }
            }
        }
    }

    /**
     * Handles AppLovin error.
     */
    protected fun onError(error: MaxError) {
        fail(Exception("Ad load failed with error code ${error.code}: ${error.message}"))
    }

    /**
     * Ad loading has failed.
     * Clears up and notifies listener.
     */
    protected fun fail(exception: Exception) {
        // The timer is cancelled first, so it cannot fire a second failure after this one.
        cancelTimeout()
        destroyLoadedAd()

        // After an earlier success or failure this is null, so only the cleanup above runs.
        listener.getAndSet(null)?.let {
            DebugLog.d(getLogTag(), "Ad failed to load: ${exception.message}")
            it.onFailure(exception)
        }
    }

    /**
     * Ad has been loaded successfully.
     * Clears up and notifies listener.
     */
    protected fun succeed(ad: MediationAd) {
        cancelTimeout()
        // Not destroyed, because the ad now belongs to the wrapper handed to the listener.
        // Clearing it also keeps a later fail() from destroying it.
        loadedAd = null

        listener.getAndSet(null)?.let {
            DebugLog.d(getLogTag(), "Ad loaded successfully")
            it.onLoad(ad)
        }
    }

    /**
     * Destroys loaded ad if necessary.
     */
    private fun destroyLoadedAd() {
        loadedAd?.let {
            destroyAd(it)
        }

        loadedAd = null
    }

    /**
     * Starts timeout timer.
     */
    private fun startTimeout() {
        scheduler.scheduleAt(config.timeoutInMillis.toLong(), object : Scheduler.Task {
            override fun run() {
                // Runs the same path as a load error, so it also destroys any half-loaded ad.
                fail(
                    TimeOutError(
                        "AppLovin ad load timed out after ${config.timeoutInMillis} ms"
                    )
                )
            }
        })
    }

    /**
     * Cancels currently running timeout timer.
     */
    private fun cancelTimeout() {
        scheduler.cancel()
    }
}
