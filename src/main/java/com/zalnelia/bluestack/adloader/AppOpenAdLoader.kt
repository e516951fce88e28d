/*
 * Loads an app-open ad through a mediation adapter for one ad request, as the app-open variant of
 * AdLoaderHandle. The base class supplies the context, placement, request and listener. loadAd
 * builds an app-open configuration from them and passes it to the adapter, with this loader as the
 * load callback. When the adapter calls onLoad, the result is cast to MediationAppOpenAd,
 * handleAdLoaded runs first, and the caller's listener is notified after it.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context

import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.adsession.AdSessionListener
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAdapter
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.util.AdsType

internal class AppOpenAdLoader(
    context: Context,
    adRequest: AdLoadRequest,
    mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>,
    adSessionEventListener: AdSessionListener
) : AdLoaderHandle<MediationAppOpenAd>(context, adRequest, mediationAdLoadListener, adSessionEventListener) {

    override fun loadAd(adServer: AdServer, mediationAdapter: MediationAdapter) {
        val context = getContext()
        val placement = getPlacement()
        // If either context or placement is null, nothing is requested and no callback fires, so
        // the caller hears neither a load nor an error.
        if (context != null && placement != null) {
            mediationAdapter.loadAppOpenAd(
                MediationConfigFactory.createAppOpenConfiguration(
                    context, getAdRequest(), placement, adServer
                ), this as MediationAdLoadListener<MediationAppOpenAd>
            )
        }
    }

    override fun getAdsType(): AdsType = AdsType.AdsTypeAppOpen

    override fun onLoad(data: Any?) {
        // The cast fails if the adapter delivers another type or null, because the target type is
        // non-null.
        notifyLoaded(data as MediationAppOpenAd)
    }

    fun notifyLoaded(mediationAppOpenAd: MediationAppOpenAd) {
        handleAdLoaded()
        getMediationAdLoadListener()?.onLoad(mediationAppOpenAd)
    }

    companion object FACTORY {
        fun create(
            context: Context,
            adRequest: AdLoadRequest,
            mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>,
            adSessionEventListener: AdSessionListener = AdsFactory(context)
        ): AppOpenAdLoader {
            return AppOpenAdLoader(
                context,
                adRequest,
                mediationAdLoadListener,
                adSessionEventListener
            )
        }
    }
}
