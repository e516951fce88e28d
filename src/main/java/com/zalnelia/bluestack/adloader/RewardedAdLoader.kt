/*
 * Loads a rewarded ad through a mediation adapter, following the same steps as the app-open loader
 * but with the rewarded configuration and the video ads type. loadAd passes this loader to the
 * adapter as its load listener. The adapter's onLoad result is cast to MediationRewardedAd,
 * handleAdLoaded records the load in the base class, and then the caller's listener receives the
 * ad.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context

import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.adsession.AdSessionListener
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAdapter
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.util.AdsType

internal class RewardedAdLoader(
    context: Context,
    adRequest: AdLoadRequest,
    mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>,
    adSessionEventListener: AdSessionListener
) : AdLoaderHandle<MediationRewardedAd>(context, adRequest, mediationAdLoadListener, adSessionEventListener) {

    override fun loadAd(adServer: AdServer, mediationAdapter: MediationAdapter) {
        val context = getContext()
        val placement = getPlacement()
        // A missing context or placement makes the call a silent no-op, with no load or error
        // callback.
        if (context != null && placement != null) {
            mediationAdapter.loadRewardedAd(
                MediationConfigFactory.createRewardedConfiguration(
                    context,
                    getAdRequest(),
                    placement,
                    adServer
                ), this as MediationAdLoadListener<MediationRewardedAd>
            )
        }
    }

    /**
     * Rewarded loads are reported under the video ads type.
     */
    override fun getAdsType(): AdsType = AdsType.AdsTypeVideo

    override fun onLoad(data: Any?) {
        // The cast fails on null or on any other ad type delivered by the adapter.
        notifyLoaded(data as MediationRewardedAd)
    }

    fun notifyLoaded(mediationRewardedAd: MediationRewardedAd) {
        handleAdLoaded()
        getMediationAdLoadListener()?.onLoad(mediationRewardedAd)
    }

    companion object {
        fun create(
            context: Context,
            adRequest: AdLoadRequest,
            mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>,
            adSessionEventListener: AdSessionListener = AdsFactory(context)
        ): RewardedAdLoader {
            return RewardedAdLoader(
                context,
                adRequest,
                mediationAdLoadListener,
                adSessionEventListener
            )
        }
    }
}
