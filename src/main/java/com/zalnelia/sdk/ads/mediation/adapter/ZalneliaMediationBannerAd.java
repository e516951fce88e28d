/*
 * Loads one banner for the mediation layer. requestBannerAd checks the context, size and ad unit,
 * then fetches AdData on the io scheduler and, on the main thread, hands it to a presenter built
 * by the factory. The presenter's callbacks are passed on to the mediation listener. Failures from
 * the checks, the fetch, presenter creation and the presenter all end in onAdFailedToLoad with
 * this ad as the source. The burl is sent once the visibility tracker reports time shown, and
 * burlTracked guards it. destroy blocks new requests, clears the listener and disposes both
 * subscriptions and the presenter.
 */
package com.zalnelia.sdk.ads.mediation.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.zalnelia.sdk.ads.core.api.ZalneliaAdsApiClient;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdPresenterFactory;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdViewFactory;
import com.zalnelia.sdk.ads.core.banner.presenter.BannerAdsPresenter;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.AdVisibilityTracker;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.AdVisibilityTrackerFactory;
import com.zalnelia.sdk.ads.core.banner.visibilitytracker.VisibilityTrackableAd;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.core.tracking.ZalneliaAdsTracker;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequest;
import com.zalnelia.sdk.ads.core.tracking.TrackingRequestResender;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAd;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdListener;
import com.zalnelia.sdk.ads.mediation.banner.MediationBannerAdRequest;
import com.zalnelia.sdk.ads.providers.improvedigital.ImproveDigitalRequest;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.disposables.Disposable;

/**
 * Banner ad fetched through zalneliaAdsApiClient, rendered by a BannerAdsPresenter and reported to
 * the mediation listener. The burl is sent once the visibility tracker reports a positive time
 * shown.
 */
public class ZalneliaMediationBannerAd implements MediationBannerAd, BannerAdsPresenter.BannerAdsPresenterListener, VisibilityTrackableAd {

    /**
     * Used as the context string of every ZalneliaAdsError this class builds itself.
     */
    public static final String ERROR_CONTEXT = "com.zalnelia.sdk.ads.mediation.adapter.ZalneliaMediationBannerAd";

    public MediationBannerAdListener mediationBannerAdListener;

    /**
     * adRequestDisposable holds the AdData fetch and burlTrackDisposable holds the burl send;
     * destroy disposes both.
     */
    public Disposable adRequestDisposable, burlTrackDisposable;
    public BannerAdsPresenter bannerAdsPresenter;
    public BannerAdViewFactory bannerAdViewFactory;

    public Context context;
    public AdData adData;
    public ZalneliaAdsTracker zalneliaAdsTracker;
    /**
     * Set only by destroy and checked only at the start of requestBannerAd.
     */
    public boolean isDestroyed;
    /**
     * Becomes true only after a successful burl response, and callBurl checks it before sending.
     * setBurlTracked lets callers change it directly.
     */
    public boolean burlTracked;
    public View adView;
    public LoggingUtilAds loggingUtilAds;

    public AdVisibilityTracker adVisibilityTracker;
    public AdVisibilityTrackerFactory adVisibilityTrackerFactory;

    public ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;

    public BannerAdPresenterFactory bannerAdPresenterFactory;
    public ZalneliaAdsApiClient zalneliaAdsApiClient;

    public TrackingRequestResender trackingRequestResender;

    public ZalneliaMediationBannerAd( MediationBannerAdListener mediationBannerAdListener,
                              BannerAdPresenterFactory bannerAdPresenterFactory,
                              ZalneliaAdsApiClient zalneliaAdsApiClient,
                              ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers,
                              BannerAdViewFactory bannerAdViewFactory,
                              ZalneliaAdsTracker zalneliaAdsTracker,
                              LoggingUtilAds loggingUtilAds,
                              AdVisibilityTrackerFactory adVisibilityTrackerFactory,
                              TrackingRequestResender trackingRequestResender) {

        this.mediationBannerAdListener = mediationBannerAdListener;
        this.bannerAdPresenterFactory = bannerAdPresenterFactory;
        this.zalneliaAdsApiClient = zalneliaAdsApiClient;
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        this.bannerAdViewFactory = bannerAdViewFactory;
        this.zalneliaAdsTracker = zalneliaAdsTracker;
        this.loggingUtilAds = loggingUtilAds;
        this.adVisibilityTrackerFactory = adVisibilityTrackerFactory;
        this.trackingRequestResender = trackingRequestResender;
    }

    public void requestBannerAd(Context context, MediationBannerAdRequest mediationBannerAdRequest) {
        // After destroy the request is ignored without an error, since the listener has already
        // been cleared.
        if (isDestroyed) {
            return;
        }

        // An Activity is required. For example, an Application context fails with
        // NonActivityContext before any network call is made.
        if (!(context instanceof Activity)) {
            sendAdLoadError(new ZalneliaAdsError(ErrorCodes.NonActivityContext, ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (mediationBannerAdRequest.getAdSize() == null) {
            String errorMessage = "Failed to request banner with unsupported size: null";
            sendAdLoadError(new ZalneliaAdsError(ErrorCodes.NullAdSize, errorMessage, ERROR_CONTEXT));
            return;
        }

        String mediationAdPlacement = mediationBannerAdRequest.getAdUnitId();
        // Only null is rejected here, so the formatted message always reads "...invalid adUnitId:
        // null".
        if (mediationAdPlacement == null) {
            String errorMessage = String.format("Failed to request banner with invalid adUnitId: %s", mediationAdPlacement);
            sendAdLoadError(new ZalneliaAdsError(ErrorCodes.NullPlacementId, errorMessage, ERROR_CONTEXT));
            return;
        }


        // The context is stored only after the checks pass; callBurl later uses it to build the
        // tracking request.
        this.context = context;

        ImproveDigitalRequest adRequest = new ImproveDigitalRequest(context,
                mediationAdPlacement,
                AdFormat.BANNER,
                RequestType.STATIC, null, mediationBannerAdRequest.getAdSize());

        // The fetch runs on the io scheduler and its result is handled on the main thread, where
        // the presenter creates and loads views.
        adRequestDisposable = zalneliaAdsApiClient.loadAd(adRequest)
                .subscribeOn(zalneliaAdsRxSchedulers.io())
                .observeOn(zalneliaAdsRxSchedulers.mainThread())
                .subscribe(
                        adData -> onAdDataLoaded(context, adData),
                        error -> onAdRequestError(error));
    }

    /**
     * adData is stored before rendering so that callBurl can read the burl later.
     */
    private void onAdDataLoaded(Context context, AdData adData) {
        this.adData = adData;
        renderAd(context);
    }

    /**
     * The cast requires loadAd to fail only with ZalneliaAdsError.
     */
    private void onAdRequestError(Throwable error) {
        // Any other Throwable type would cause a ClassCastException here instead of an error
        // callback.
        sendAdLoadError((ZalneliaAdsError) error);
    }

    private void renderAd(Context context) {
        // A null presenter means the factory could not handle this ad data, and it is reported as
        // InvalidAdType.
        bannerAdsPresenter = bannerAdPresenterFactory.createBannerAdsPresenter(context, adData, bannerAdViewFactory);

        if (bannerAdsPresenter != null) {
            // The listener is set before load so callbacks fired during load reach this object.
            bannerAdsPresenter.setListener(this);
            bannerAdsPresenter.load();
        } else {
            String errorMessage = String.format("Failed to request banner with invalid adUnitId: %s", (String) null);
            sendAdLoadError(new ZalneliaAdsError(ErrorCodes.InvalidAdType, errorMessage, ERROR_CONTEXT));
        }
    }

    @Override
    public void onAdLoaded(BannerAdsPresenter presenter, View adView) {
    }

    @Override
    public void onAdViewLaidOut(BannerAdsPresenter presenter) {
    }

    /**
     * A click is reported to the mediation layer as the user leaving the application.
     */
    @Override
    public void onAdClicked(BannerAdsPresenter presenter) {

        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdLeftApplication();
        }
    }

    @Override
    public void onAdError(BannerAdsPresenter presenter, ZalneliaAdsError error) {
        sendAdLoadError(error);
    }

    /**
     * Every failure path ends here. After destroy the listener is null, so the error is dropped.
     */
    private void sendAdLoadError(ZalneliaAdsError error) {
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdFailedToLoad(error, this);
        }
    }

    @Override
    public boolean isVisible() {
        // Stays false until adView is set, so a tracker polling this ad sees nothing visible until
        // then.
        if (adView == null) {
            return false;
        }

        return adView.isShown();
    }

    @Override
    public Rect positionOnScreen() {
        Rect rect = new Rect();
        return rect;
    }

    @Override
    public void onVisibilityResult(int timeShown) {
        if (timeShown > 0) {
            if (adVisibilityTracker != null) {
                adVisibilityTracker.destroy();
            }

            callBurl();
        }
    }

    /**
     * onAdDisplayed fires only after a successful burl response; the response string is not read.
     */
    private void onBurlTracked(String s) {
        if (mediationBannerAdListener != null) {
            mediationBannerAdListener.onAdDisplayed();
        }

        burlTracked = true;
    }

    /**
     * The failed request is queued on the resender, which is then started. burlTracked stays
     * false, so a later callBurl could send again.
     */
    private void onBurlTrackError(TrackingRequest trackingRequest, Throwable error) {
        loggingUtilAds.error("Banner burl tracking failed");
        trackingRequestResender.addFailedTrackRequest(trackingRequest);
        trackingRequestResender.start();
    }
    private void callBurl() {

        // All three conditions must hold. For example, a visibility result that arrives before the
        // AdData comes back finds adData null and sends nothing.
        if (!burlTracked && this.adData != null && this.adData.getBurl() != null) {
            TrackingRequest trackingRequest = new TrackingRequest(this.context, adData.getBurl());

            // The send runs on io and its result is handled on the main thread, so burlTracked and
            // the listener call are updated there.
            burlTrackDisposable = zalneliaAdsTracker.send(trackingRequest)
                    .subscribeOn(zalneliaAdsRxSchedulers.io())
                    .observeOn(zalneliaAdsRxSchedulers.mainThread())
                    .subscribe(
                            response -> onBurlTracked(response),
                            error -> onBurlTrackError(trackingRequest, error));
        }
    }

    @Override
    public View getView() {
        return this.adView;
    }

    @Override
    public void destroy() {
        // The flag and the listener are cleared first, so any callback that still runs cannot
        // reach the mediation layer.
        isDestroyed = true;

        mediationBannerAdListener = null;

        if (adVisibilityTracker != null) {
            adVisibilityTracker.destroy();
        }

        // Disposing a live subscription stops its success and error lambdas from running.
        if (adRequestDisposable != null && !adRequestDisposable.isDisposed()) {
            adRequestDisposable.dispose();
        }

        if (burlTrackDisposable != null && !burlTrackDisposable.isDisposed()) {
            burlTrackDisposable.dispose();
        }

        // The presenter is destroyed and then dropped, so a later destroy skips it.
        if (bannerAdsPresenter != null) {
            bannerAdsPresenter.destroy();
            bannerAdsPresenter = null;
        }

        // The references are cleared only after disposal, which releases the Activity context and
        // the ad data.
        adRequestDisposable = null;
        burlTrackDisposable = null;
        context = null;
        adData = null;
        adView = null;

    }

    public boolean isBurlTracked() {
        return burlTracked;
    }

    public void setBurlTracked(boolean burlTracked) {
        this.burlTracked = burlTracked;
    }
}
