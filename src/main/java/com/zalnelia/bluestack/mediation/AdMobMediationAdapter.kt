/*
 * Connects AdMob rewarded and app-open ads to the mediation API. Each load reads "unitId" from the
 * server parameters, builds one AdRequest carrying the keyword and content URL as extras, and
 * calls the AdMob loader. The result reaches the mediation listener either as a wrapper ad or as
 * an Exception. A wrapper registers its full-screen callback when it is built and forwards each
 * event to the listener set at that moment, so events before a listener is set, or after destroy,
 * are dropped. Showing needs an Activity; any other Context fails the display without calling into
 * AdMob.
 */
package com.zalnelia.bluestack.mediation

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.zalnelia.bluestack.mediation.google.AdRequestExtrasApplier

/**
 * AdMob's rewarded and app-open ads for the mediation API, loaded for the ad server's "unitId"
 * with the request's keywords and content URL.
 */
open class AdMobMediationAdapter : MediationAdapter {
    override fun getAdapterVersion() = "6.1.0.0"

    /**
     * Reads the version from the linked AdMob SDK at call time, not from a constant.
     */
    override fun getPartnerSDKInfo() = PartnerSDKInfo("AdMob", MobileAds.getVersion())

    /**
     * Open so a subclass can change the request. Both loaders call it once per load, and
     * AdRequestExtrasApplier gets the bundle from extras together with the context.
     */
    protected open fun buildRequest(config: MediationAdConfiguration): AdRequest =
        AdRequest.Builder().also { AdRequestExtrasApplier.applyRequestExtras(it, extras(config), config.context) }.build()

    /**
     * The keys are "keyword" and "contentUrl". A null value in the configuration is stored as a
     * null entry, not left out.
     */
    protected fun extras(config: MediationAdConfiguration) = Bundle().apply {
        putString("keyword", config.keyword)
        putString("contentUrl", config.contentUrl)
    }

    override fun loadRewardedAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationRewardedAd>
    ) {
        val config = mediationRewardedAdConfiguration
        // A missing "unitId" reports failure at once and returns, so RewardedAd.load is not called
        // for that request.
        val unitId = config.serverParams["unitId"] ?: return mediationAdLoadListener.onFailure(Exception("No AdUnitId found"))
        RewardedAd.load(config.context, unitId, buildRequest(config), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) = mediationAdLoadListener.onLoad(GoogleRewardedAd(ad))
            // Only the AdMob error message is passed on; the rest of LoadAdError is dropped.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) = mediationAdLoadListener.onFailure(Exception(loadAdError.message))
        })
    }

    override fun loadAppOpenAd(
        mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration,
        mediationAdLoadListener: MediationAdLoadListener<MediationAppOpenAd>
    ) {
        val config = mediationAppOpenAdConfiguration
        // Same guard as the rewarded path: without "unitId" the load fails before AppOpenAd.load
        // is reached.
        val unitId = config.serverParams["unitId"] ?: return mediationAdLoadListener.onFailure(Exception("No AdUnitId found"))
        AppOpenAd.load(config.context, unitId, buildRequest(config), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) = mediationAdLoadListener.onLoad(GoogleAppOpenAd(ad))
            override fun onAdFailedToLoad(loadAdError: LoadAdError) = mediationAdLoadListener.onFailure(Exception(loadAdError.message))
        })
    }
}

/**
 * Message of the failure both wrappers report when show gets a Context that is not an Activity.
 */
private const val NO_ACTIVITY = "Google full-screen ads require an Activity context to show"

/** Hands a Google full-screen ad's events to the mediation listener, read when each event comes. */
private fun contentCallback(displayed: () -> Unit, failedToDisplay: (Exception) -> Unit, dismissed: () -> Unit, clicked: () -> Unit) =
    object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() = displayed()
        override fun onAdFailedToShowFullScreenContent(adError: AdError) = failedToDisplay(Exception(adError.message))
        override fun onAdDismissedFullScreenContent() = dismissed()
        override fun onAdClicked() = clicked()
    }

private class GoogleRewardedAd(private val ad: RewardedAd) : MediationRewardedAd {
    /**
     * Null until the mediation layer sets it, and null again after destroy. Every forwarding
     * lambda reads it with ?., so events in those periods do nothing.
     */
    private var listener: MediationRewardedAdListener? = null

    init {
        // Registered once, before any listener exists. A listener set afterwards still receives
        // display, dismiss and click events, because each lambda looks up the field only when
        // AdMob fires.
        ad.setFullScreenContentCallback(contentCallback({ listener?.onAdDisplayed() }, { listener?.onAdFailedToDisplay(it) },
            { listener?.onAdDismissed() }, { listener?.onAdClicked() }))
    }

    override fun setMediationRewardedAdListener(listener: MediationRewardedAdListener) {
        this.listener = listener
    }

    override fun show(context: Context) {
        // A non-Activity Context ends here with onAdFailedToDisplay and no call into AdMob.
        val activity = context as? Activity ?: return run { listener?.onAdFailedToDisplay(Exception(NO_ACTIVITY)) }
        // AdMob's reward amount is an Int and is widened to Double for Reward: 10 becomes 10.0.
        // The type string is passed on unchanged.
        ad.show(activity) { listener?.onRewardEarned(Reward(it.amount.toDouble(), it.type)) }
    }

    override fun destroy() {
        // Only drops the listener. The AdMob ad keeps its content callback, whose events then do
        // nothing.
        listener = null
    }
}

private class GoogleAppOpenAd(private val ad: AppOpenAd) : MediationAppOpenAd {
    private var listener: MediationAppOpenAdListener? = null

    init {
        ad.setFullScreenContentCallback(contentCallback({ listener?.onAdDisplayed() }, { listener?.onAdFailedToDisplay(it) },
            { listener?.onAdDismissed() }, { listener?.onAdClicked() }))
    }

    override fun setMediationAppOpenAdListener(listener: MediationAppOpenAdListener) {
        this.listener = listener
    }

    override fun show(context: Context) {
        val activity = context as? Activity ?: return run { listener?.onAdFailedToDisplay(Exception(NO_ACTIVITY)) }
        // App-open ads grant no reward, so show passes no reward handler.
        ad.show(activity)
    }

    override fun destroy() {
        listener = null
    }
}
