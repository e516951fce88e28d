/*
 * Loads an AdMob banner for the mediation layer and relays its lifecycle to a
 * MediationBannerAdListener. requestBannerAd validates the context and request, reporting the
 * first problem to the listener and returning early. It then creates an AdView through the
 * factory, sets its size, listener and ad unit, and loads a factory-built AdRequest. Because the
 * class is the view's AdListener, view events arrive in the overrides below. destroy marks the
 * instance destroyed, drops the listener and destroys the view, after which requests are ignored
 * and events are not forwarded.
 */
package com.zalnelia.sdk.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAd;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Implementation of a {@link MediationBannerAd} calling AdMob's SDK.
 */
public class AdMobMediationBannerAd extends AdListener implements MediationBannerAd {
    /**
     * Used as the context of every error this class reports.
     */
    static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.admob.AdMobMediationBannerAd";
    private MediationBannerAdListener mediationBannerAdListener;
    /**
     * Stays null until a request passes validation; getView returns it as is, so callers can
     * receive null.
     */
    private AdView adView;
    /**
     * Set by destroy and checked first in requestBannerAd, so a destroyed instance never creates
     * or loads a view.
     */
    private boolean isDestroyed = false;
    private AdMobMediationFactory adMobMediationFactory;

    /**
     * Constructor for creating a new BannerAd
     *
     * @param mediationBannerAdListener {@link MediationBannerAdListener}
     */

    public AdMobMediationBannerAd(final MediationBannerAdListener mediationBannerAdListener, final AdMobMediationFactory adMobMediationFactory) {
        this.mediationBannerAdListener = mediationBannerAdListener;
        this.adMobMediationFactory = adMobMediationFactory;
    }

    public void requestBannerAd(final Context context, final MediationBannerAdRequest mediationBannerAdRequest) {
        if (isDestroyed) {
            return;
        }

        // Checks run in a fixed order, so a request with a non-Activity context and a null size
        // reports only NonActivityContext. An Activity is required because the size conversion
        // below takes one.
        if (!(context instanceof Activity)) {
            mediationBannerAdListener.onAdFailedToLoad(
                    new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT), this);
            return;
        }

        if (mediationBannerAdRequest.getAdSize() == null) {
            mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NullAdSize, "Failed to request banner with unsupported size: null", ERROR_CONTEXT), this);
            return;
        }

        if (mediationBannerAdRequest.getAdUnitId() == null) {
            mediationBannerAdListener.onAdFailedToLoad(
                    new ZalneliaAdsError(ErrorCodes.NullPlacementId, "Failed to request banner with invalid adUnitId: null", ERROR_CONTEXT), this);
            return;
        }

        adView = adMobMediationFactory.createAdView(context);

        // The cast is guaranteed by the check above; the SDK's banner size is converted to an
        // AdMob size with the Activity.
        adView.setAdSize(AdMobMediationAdapterUtils.adMobAdSizeFromBannerAdSize(((Activity) context), mediationBannerAdRequest.getAdSize()));
        // Registering this object routes the view's load failures and lifecycle events to the
        // overrides in this class.
        adView.setAdListener(this);

        // Test requests replace the request's unit ID with a fixed test unit ID, but the request's
        // own ID must still be non-null to get this far.
        if (mediationBannerAdRequest.isTestAd()) {
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        } else {
            adView.setAdUnitId(mediationBannerAdRequest.getAdUnitId());
        }

        AdRequest adRequestBuilt = adMobMediationFactory.createAdMobAdRequest();

        adView.loadAd(adRequestBuilt);
    }

    @Override
    public void onAdClicked() {
        //nothing to do
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        if (mediationBannerAdListener != null) {
            // AdMob's message is kept, but the code is always NotLoaded, whatever code AdMob
            // reported.
            mediationBannerAdListener.onAdFailedToLoad(new ZalneliaAdsError(ErrorCodes.NotLoaded, loadAdError.getMessage(), ERROR_CONTEXT), this);
        }
    }

    @Override
    public void onAdOpened() {
        // Opening the banner is reported to the listener as leaving the application.
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdClosed() {
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdClosed();
        }
    }

    @Override
    public void onAdImpression() {
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdDisplayed();
        }
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        // With the listener cleared, any late AdView callbacks are dropped by the null checks in
        // the overrides.
        isDestroyed = true;
        mediationBannerAdListener = null;

        if (adView != null) {
            adView.destroy();
        }
    }
}
