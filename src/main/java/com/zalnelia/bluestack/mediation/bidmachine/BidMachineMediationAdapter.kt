/*
 * Reports fixed BidMachine partner SDK and adapter version strings to the mediation layer and
 * handles the full-screen formats that come through the MediationAdapter interface. An app-open
 * request fails at once through its listener with an unsupported-format exception. A rewarded
 * request is handed to a RewardedAdLoader together with its configuration and listener.
 */
package com.zalnelia.bluestack.mediation.bidmachine

import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAdapter
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.mediation.PartnerSDKInfo
import com.zalnelia.bluestack.mediation.bidmachine.adloader.rewarded.RewardedAdLoader
import com.zalnelia.bluestack.util.DebugLog

class BidMachineMediationAdapter : MediationAdapter {
    /**
     * The versions are string literals; they are not read from the SDK at runtime.
     */
    override fun getPartnerSDKInfo(): PartnerSDKInfo? {
        return PartnerSDKInfo(
            name = "BidMachine",
            version = "3.7.1"
        )
    }

    override fun getAdapterVersion(): String {
        return "6.1.0.0"
    }

    override fun loadAppOpenAd(
        mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>
    ) {
        DebugLog.d(TAG, "AppOpen ad is not supported in bidMachine")
        // The failure is delivered synchronously, before loadAppOpenAd returns.
        mediationAdLoadListener.onFailure(Exception("AppOpen ad is not supported in bidMachine"))
    }

    override fun loadRewardedAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>
    ) {
        // The loader is not stored anywhere; after load() is called, this method holds no
        // reference to it, and results go straight to the caller's listener.
        RewardedAdLoader(mediationRewardedAdConfiguration, mediationAdLoadListener).load()
    }

    companion object {
        private const val TAG = "BidMachineMediationAdapter"
    }
}
