/*
 * Runs the waterfall for one ad request. start checks that a dispatcher config and the placement
 * exist; loadNext then asks the config for the ad server of the next priority, creates its
 * mediation adapter and hands both to the subclass's loadAd. A subclass reports success through
 * handleAdLoaded and failure through onFailure, which reports the error and moves to the next
 * priority. Each step is sent to the session listener, and the request fails with NoAdError once a
 * lookup finds no server. cancel clears the result listener, which stops any further steps.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.adsession.AdSessionExceptionEvent
import com.zalnelia.bluestack.adsession.AdSessionInitEvent
import com.zalnelia.bluestack.adsession.AdSessionListener
import com.zalnelia.bluestack.adsession.AdapterAdLoadErrorEvent
import com.zalnelia.bluestack.adsession.AdapterAdLoadStartEvent
import com.zalnelia.bluestack.adsession.AdapterAdLoadSuccessEvent
import com.zalnelia.bluestack.adsession.AdapterCreateErrorEvent
import com.zalnelia.bluestack.adsession.AdapterFailureEvent
import com.zalnelia.bluestack.adsession.AdapterSessionInitEvent
import com.zalnelia.bluestack.error.NoAdError
import com.zalnelia.bluestack.error.SDKUninitializedError
import com.zalnelia.bluestack.error.WrongPlacementIdError
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.internal.config.Placement2
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAdapter
import com.zalnelia.bluestack.util.AdsType
import java.lang.ref.WeakReference

/**
 * Walks the placement's ad servers by priority, loads each through its mediation adapter, reports
 * each step to the session listener and hands the first ad to the listener; it fails when none is
 * left.
 */
internal abstract class AdLoaderHandle<T>(
    context: Context,
    private val adRequest: AdLoadRequest,
    private var mediationAdLoadListener: MediationAdLoadListener<T>?,
    private val adSessionListener: AdSessionListener
) : MediationAdLoadListener<Any?> {
    /**
     * Held weakly so a pending load does not keep an activity alive; getContext returns null once
     * it has been collected.
     */
    private val contextRef = WeakReference(context)
    private var placement: Placement2? = null
    private var currentAdServer: AdServer? = null
    /**
     * Incremented before each lookup, so the first server asked for has priority 1, the next 2,
     * and so on.
     */
    private var priority = 0

    protected abstract fun loadAd(adServer: AdServer, mediationAdapter: MediationAdapter)

    protected abstract fun getAdsType(): AdsType

    fun getContext(): Context? = contextRef.get()

    fun getPlacement(): Placement2? = placement

    fun getAdRequest(): AdLoadRequest = adRequest

    protected fun getMediationAdLoadListener(): MediationAdLoadListener<T>? = mediationAdLoadListener

    fun start() {
        // Before MobileAds.initialize has brought the config there is nothing to load from.
        val config = DependencyProvider.dispatcherConfig ?: return fail(SDKUninitializedError())
        adSessionListener.onAdSessionEvent(
            AdSessionInitEvent(adRequest.placementId, getAdsType(), adRequest.requestOptions?.toPreference())
        )
        placement = config.findPlacement(adRequest.placementId)
        // The init event goes out before the placement lookup, so an unknown id still opens a
        // session before WrongPlacementIdError.
        if (placement == null) fail(WrongPlacementIdError()) else loadNext()
    }

    private fun loadNext() {
        // A cancelled request stops here and reports nothing.
        if (mediationAdLoadListener == null) return
        // placement is non-null here: loadNext is only reached from start after the lookup
        // succeeded, or later from this method and onFailure.
        val adServer = DependencyProvider.dispatcherConfig?.findAdServer(placement!!.id, ++priority)
            ?: return fail(NoAdError())
        currentAdServer = adServer
        adSessionListener.onAdSessionEvent(AdapterSessionInitEvent(adServer.name, adServer.priority))
        MediationAdapterFactory.getAdapter(adServer.adapter)
            .onFailure {
                // An adapter that cannot be created is skipped: the error is reported and the next
                // priority is tried at once, without calling loadAd.
                adSessionListener.onAdSessionEvent(AdapterCreateErrorEvent(adServer.name, it as Exception))
                loadNext()
            }
            .onSuccess {
                adSessionListener.onAdSessionEvent(
                    AdapterAdLoadStartEvent(adRequest.placementId, adServer.name, adServer.priority, adServer.timeOut)
                )
                // The result of this attempt comes back through onFailure or the subclass's
                // success path.
                loadAd(adServer, it)
            }
    }

    private fun fail(exception: Exception) {
        adSessionListener.onAdSessionEvent(AdSessionExceptionEvent(exception))
        // The session event is sent even after cancel; only the listener call is skipped.
        mediationAdLoadListener?.onFailure(exception)
    }

    /**
     * Reports the current ad server's success to the session before the ad goes to the listener.
     */
    protected fun handleAdLoaded() {
        // With no current server, or once the context is gone, no success event is sent.
        val adServer = currentAdServer ?: return
        adSessionListener.onAdSessionEvent(
            AdapterAdLoadSuccessEvent(getContext() ?: return, adRequest.placementId, adServer.name, adServer.priority)
        )
    }

    override fun onFailure(e: Exception) {
        val adServer = currentAdServer ?: return
        if (mediationAdLoadListener == null) return
        // The detailed failure event needs a context and is skipped once it is gone; the error
        // event below is sent either way.
        getContext()?.let {
            adSessionListener.onAdSessionEvent(AdapterFailureEvent(e, it, adRequest.placementId, adServer.name, adServer.priority))
        }
        adSessionListener.onAdSessionEvent(AdapterAdLoadErrorEvent(adServer.name, e))
        loadNext()
    }

    /**
     * No result reaches the listener after this.
     */
    fun cancel() {
        // loadNext and onFailure both return early once this is null, so no further ad server is
        // tried.
        mediationAdLoadListener = null
    }

    fun release() = cancel()
}
