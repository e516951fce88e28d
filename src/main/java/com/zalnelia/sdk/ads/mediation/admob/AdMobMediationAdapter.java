/*
 * Bridges the mediation layer's adapter interface to the Google Mobile Ads SDK. initialize starts
 * MobileAds and waits for its report, then turns the per-adapter status map into AdNetworkStatus
 * entries and sets up AdMobMediationDI. Only after those steps does it hand the list to the
 * caller's callback. Each rewarded request first rewrites the child-directed tag in the global
 * request configuration from the SDK settings. It then builds an AdMobMediationRewardedVideoAd
 * with the factory from AdMobMediationDI and asks it to request an ad.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import android.content.Context;

import com.zalnelia.sdk.ads.initialization.AdNetworkStatus;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;
import com.zalnelia.sdk.ads.mediation.MediationInitializationCompletedCallback;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoAdRequest;
import com.zalnelia.sdk.ads.mediation.rewarded.MediationRewardedVideoListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of a {@link MediationAdapter} calling AdMob's SDK.
 */
public class AdMobMediationAdapter implements MediationAdapter {

    @Override
    public void initialize(Context context, final MediationInitializationCompletedCallback callback) {
        // Every step below runs inside this completion lambda, including the callback, so nothing
        // is reported until MobileAds has delivered its initialization status.
        MobileAds.initialize(context, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            List<AdNetworkStatus> result = new ArrayList<>();
            // One AdNetworkStatus is produced per map entry, so an empty map yields an empty list;
            // the adapter name key doubles as the network name.
            for (String key : statusMap.keySet()) {
                AdapterStatus adapterStatus = statusMap.get(key);
                // Locale.ENGLISH keeps the digits of the %d latency independent of the device
                // locale.
                SDKDependencyProvider.getLoggingUtilAds().debug(String.format(Locale.ENGLISH,
                        "Adapter name: %s, Description: %s, Latency: %d",
                        key,
                        adapterStatus.getDescription(),
                        adapterStatus.getLatency()));
                result.add(new AdNetworkStatus(key, adapterStatus.getDescription(), mapStateToAdNetworkState(adapterStatus.getInitializationState())));
            }
            // Runs after every status has been collected and before the callback, so a caller
            // notified of completion knows this setup has already happened.
            AdMobMediationDI.initialize();

            callback.onInitializationCompleted(result);
        });
    }

    @Override
    public void loadBannerAd(Context context, MediationBannerAdRequest request, MediationBannerAdListener listener) {
    }

    @Override
    public void loadInterstitialAd(Context context, MediationInterstitialAdRequest request, MediationInterstitialAdListener listener) {

    }

    @Override
    public void loadRewardedVideoAd(Context context, MediationRewardedVideoAdRequest request, MediationRewardedVideoListener listener) {
        // Done before every rewarded load, so the child-directed tag matches the settings at
        // request time rather than at initialization.
        updateRequestConfiguration();

        // A fresh wrapper is built for each request; it acts as its own load callback and holds
        // the listener.
        AdMobMediationRewardedVideoAd rewardedVideoAd = new AdMobMediationRewardedVideoAd(listener, AdMobMediationDI.getAdMobMediationFactory());
        rewardedVideoAd.requestRewardedVideoAd(context, request);
    }

    /**
     * Only READY maps to READY; NOT_READY and any other AdMob state fall through to NOT_READY.
     */
    private AdNetworkStatus.State mapStateToAdNetworkState(AdapterStatus.State state) {
        switch (state) {
            case READY:
                return AdNetworkStatus.State.READY;
            case NOT_READY:
            default:
                return AdNetworkStatus.State.NOT_READY;
        }
    }

    private void updateRequestConfiguration() {
        // Starting from the current configuration's builder keeps any other settings already
        // applied, so only the child-directed tag changes.
        final RequestConfiguration.Builder existingConfiguration = MobileAds.getRequestConfiguration().toBuilder();
        // A COPPA-compliant setting sets the tag to TRUE; otherwise it is set explicitly to FALSE
        // rather than left unspecified.
        if (InternalZalneliaAds.getInstance().getSettings().isCOPPACompliant()) {
            existingConfiguration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        } else {
            existingConfiguration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        }
        MobileAds.setRequestConfiguration(existingConfiguration.build());
    }
}
