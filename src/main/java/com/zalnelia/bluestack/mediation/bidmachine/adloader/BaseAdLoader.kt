/*
 * Base for format-specific loaders. load parses the placement id, asks the request builder for a
 * request and passes it to the subclass's performRequest. A failure at either step goes to the
 * load listener. Subclasses report the request's outcome through notifyLoad and notifyFailure.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader

import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.bidmachine.utils.extensions.toException
import io.bidmachine.AdRequest

internal abstract class BaseAdLoader<MediationAd>(
    protected val config: MediationAdConfiguration,
    private val listener: MediationAdLoadListener<MediationAd>,
    private val requestBuilder: AdRequestBuilder
) {

    protected fun notifyLoad(ad: MediationAd) = listener.onLoad(ad)

    protected fun notifyFailure(error: Exception) = listener.onFailure(error)

    protected abstract fun performRequest(request: AdRequest<*, *, *>)

    /**
     * Parses the placement ID, builds the ad request and performs it
     */
    fun load() {
        // When parsing fails, the onSuccess block is skipped, so the listener gets a single
        // failure and no request is built.
        PlacementIdParser.parsePlacementId(config).onFailure {
            notifyFailure(it.toException())
        }.onSuccess { params ->
            requestBuilder.buildRequest(params, config).onSuccess { request ->
                performRequest(request)
            }.onFailure {
                notifyFailure(it.toException())
            }
        }
    }
}
