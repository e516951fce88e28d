/*
 * Mediation adapter for this SDK's own network. initialize reports a single provider as ready at
 * once, and each rewarded video request builds a new ZalneliaMediationRewardedVideoAd from
 * SDKDependencyProvider's shared objects and starts it. The adapter keeps no state between calls,
 * so results reach the caller only through the listener given to the ad.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.content.Context;

import com.zalnelia.sdk.ads.channel.ZalneliaAdEventChannel;
import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.MediationInitializationCompletedCallback;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.zalnelia.sdk.ads.providers.AdProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZalneliaMediationAdapter implements MediationAdapter {

    @Override
    public void initialize(Context context,MediationInitializationCompletedCallback mediationInitializationCompletedCallback) {
        //We do not need to wait for an async initialization here,
        //therefore we are returning a List of networkStates immediately.
        AdNetworkStatus adProviderStatus = new AdNetworkStatus(AdProvider.IMPROVE_DIGITAL.toString(), "", AdNetworkStatus.State.READY);
        // Copied into an ArrayList so the callback gets a resizable list rather than the
        // fixed-size view that Arrays.asList returns.
        List<AdNetworkStatus> instances = new ArrayList<>(Arrays.asList(adProviderStatus));

        // The callback runs synchronously on the caller's thread, before initialize returns.
        mediationInitializationCompletedCallback.onInitializationCompleted(instances);
    }

    @Override
    public void loadBannerAd(Context context, MediationBannerAdRequest mediationBannerAdRequest, MediationBannerAdListener mediationBannerAdListener) { }

    @Override
    public void loadRewardedVideoAd(Context context, MediationRewardedVideoAdRequest mediationRewardedVideoAdRequest, MediationRewardedVideoListener mediationRewardedVideoListener) {

        // Each ad gets a fresh ZalneliaAdEventChannel, while the API client, schedulers, channel
        // container, cache and UUID are the shared instances. The adapter keeps no reference to
        // the ad once the request is started.
        ZalneliaMediationRewardedVideoAd rewardedVideoAd = new ZalneliaMediationRewardedVideoAd(mediationRewardedVideoListener,
                SDKDependencyProvider.getZalneliaAdsApiClient(),
                SDKDependencyProvider.getZalneliaAdsRxSchedulers(),
                SDKDependencyProvider.getZalneliaAdEventChannelContainer(),
                new ZalneliaAdEventChannel(),
                SDKDependencyProvider.getAdDataCache(),
                SDKDependencyProvider.getZalneliaUUID());

        rewardedVideoAd.requestRewardedVideo(context,mediationRewardedVideoAdRequest);
    }

    @Override
    public void loadInterstitialAd(Context context, MediationInterstitialAdRequest mediationInterstitialAdRequest, MediationInterstitialAdListener mediationInterstitialAdListener) {

    }


}
