/*
 * Loads an AdMob interstitial for the mediation layer and shows it through an Activity.
 * requestInterstitialAd validates the context and ad unit ID, stores the request and context, and
 * passes the ID to loadInterstitialAd. As an InterstitialAdLoadCallback, the class receives AdMob
 * load outcomes in its overrides. When a load fails and the request's mediation extras hold a
 * staticPlacementId, loadInterstitialAd is called once more with that ID before the error reaches
 * the listener. The listener, loaded ad and factory are package-private so
 * AdMobInterstitialFullScreenContentCallback can use and clear them.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAd;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdListener;
import com.zalnelia.sdk.ads.mediation.interstitial.MediationInterstitialAdRequest;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Implementation of a {@link MediationInterstitialAd} calling AdMob's SDK.
 */
public class AdMobMediationInterstitialAd extends InterstitialAdLoadCallback implements MediationInterstitialAd {
    /**
     * Used as the context of every error built here and by the full-screen callback.
     */
    static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.admob.AdMobMediationInterstitialAd";

    MediationInterstitialAdListener mediationInterstitialAdListener;
    /**
     * Holds the loaded ad. show does nothing while it is null, and the full-screen callback clears
     * it on dismissal.
     */
    InterstitialAd interstitialAd;
    AdMobMediationFactory adMobMediationFactory;

    /**
     * Set before the fallback load, so a failure of the static placement itself is reported
     * instead of being retried again.
     */
    private boolean isStaticTried;
    /**
     * Stored only after validation passes, so onAdFailedToLoad can read the mediation extras of
     * the request being loaded.
     */
    private MediationInterstitialAdRequest mediationInterstitialAdRequest;
    private Context context;

    public AdMobMediationInterstitialAd(final MediationInterstitialAdListener mediationInterstitialAdListener, final AdMobMediationFactory adMobMediationFactory) {
        this.mediationInterstitialAdListener = mediationInterstitialAdListener;
        this.adMobMediationFactory = adMobMediationFactory;
    }

    public void requestInterstitialAd(final Context context, final MediationInterstitialAdRequest mediationInterstitialAdRequest) {
        // Validation failures go out through sendLoadError and return before the request and
        // context are stored.
        if (!(context instanceof Activity)) {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (mediationInterstitialAdRequest.getAdUnitId() == null) {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NullPlacementId, "Failed to request banner with invalid adUnitId: null", ERROR_CONTEXT));
            return;
        }

        this.mediationInterstitialAdRequest = mediationInterstitialAdRequest;
        this.context = context;
        loadInterstitialAd(mediationInterstitialAdRequest.getAdUnitId());
    }

    @Override
    public void onAdLoaded(final InterstitialAd interstitialAd) {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Absent extras mean there is no fallback. For example, a first failure with extras
        // holding staticPlacementId sets isStaticTried and loads that ID. A second failure then
        // finds isStaticTried true and reports NotLoaded with the second error's message.
        final Bundle mediationExtras = mediationInterstitialAdRequest.getMediationExtras();
        final String staticPlacementId = mediationExtras == null ? null : mediationExtras.getString("staticPlacementId");
        // Retry once with the static placement before reporting the failure
        if (staticPlacementId != null && !isStaticTried) {
            isStaticTried = true;
            loadInterstitialAd(staticPlacementId);
        } else {
            sendLoadError(new ZalneliaAdsError(ErrorCodes.NotLoaded, loadAdError.getMessage(), ERROR_CONTEXT));
        }
    }

    @Override
    public void show(Context context) {
        if (!(context instanceof Activity)) {
            mediationInterstitialAdListener.onAdFailedToDisplay(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        // If no ad has been set yet, or dismissal or destroy has cleared it, show returns without
        // reporting anything.
        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
        }
    }

    @Override
    public void destroy() {
        // After this, sendLoadError and the full-screen callback stop forwarding events, and show
        // has no ad to display.
        mediationInterstitialAdListener = null;
        interstitialAd = null;
        context = null;
    }

    private void loadInterstitialAd(final String adUnitId) {

    }

    /**
     * Every load failure, whether from validation or from AdMob, passes through here; nothing is
     * sent once the listener has been cleared.
     */
    private void sendLoadError(ZalneliaAdsError error) {
        if (mediationInterstitialAdListener != null) {
            mediationInterstitialAdListener.onAdFailedToLoad(error, this);
        }
    }

    InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public MediationInterstitialAdListener getMediationInterstitialAdListener() {
        return mediationInterstitialAdListener;
    }

    public MediationInterstitialAdRequest getMediationInterstitialAdRequest() {
        return mediationInterstitialAdRequest;
    }

    public Context getContext() {
        return context;
    }
}
