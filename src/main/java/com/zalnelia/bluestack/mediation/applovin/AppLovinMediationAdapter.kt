/*
 * Loads AppLovin rewarded and app-open ads for the mediation layer and reports the adapter and SDK
 * versions. Each load first uses the replaceable isSdkInitialized function to check that the SDK
 * is initialized for the configuration's context. If it is not, the listener's onFailure receives
 * the not-initialized error and no loader is created. Otherwise a loader is built from the
 * configuration and the caller's listener and then started, so load results go straight to the
 * caller.
 */
package com.zalnelia.bluestack.mediation.applovin

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.applovin.sdk.AppLovinSdk
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAdapter
import com.zalnelia.bluestack.mediation.MediationAppOpenAd
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.mediation.PartnerSDKInfo
import com.zalnelia.bluestack.mediation.applovin.appopen.AppOpenAdLoader
import com.zalnelia.bluestack.mediation.applovin.rewarded.AppLovinRewardedAdLoader

class AppLovinMediationAdapter : MediationAdapter {
    override fun getAdapterVersion() = "6.1.0.0"

    /**
     * The partner version is read from the AppLovin SDK's VERSION constant, while the adapter
     * version is the fixed string above.
     */
    override fun getPartnerSDKInfo() = PartnerSDKInfo(
        "AppLovin",
        AppLovinSdk.VERSION
    )

    /**
     * Tests can replace this to simulate an initialized or uninitialized SDK.
     */
    @VisibleForTesting
    internal var isSdkInitialized: (Context) -> Boolean = { context: Context ->
        AppLovinSdkInitializer.isSdkInitialized(context)
    }

    private fun canLoadAd(context: Context, onError: (Exception) -> Unit): Boolean {
        if (isSdkInitialized(context)) {
            return true
        }
        onError(AppLovinSdkInitializer.notInitializedError())
        return false
    }

    override fun loadRewardedAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>
    ) {
        if (!canLoadAd(mediationRewardedAdConfiguration.context, mediationAdLoadListener::onFailure)) {
            return
        }
        AppLovinRewardedAdLoader(mediationRewardedAdConfiguration, mediationAdLoadListener).load()
    }

    override fun loadAppOpenAd(
        mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>
    ) {
        if (!canLoadAd(mediationAppOpenAdConfiguration.context, mediationAdLoadListener::onFailure)) {
            return
        }
        AppOpenAdLoader(mediationAppOpenAdConfiguration, mediationAdLoadListener).load()
    }
}
