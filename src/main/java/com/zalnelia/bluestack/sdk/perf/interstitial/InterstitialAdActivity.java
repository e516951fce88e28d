/*
 * Shows one interstitial full screen and picks its rendering path once, in getAdView, from whether
 * the presenter store holds an entry under mAdListenerId. On the presenter path it returns an
 * empty FrameLayout and posts presentation to the main looper. The presenter then fills that
 * container through addView and reports lifecycle changes to onAdEvent. Otherwise it builds an
 * InterstitialAdLayout with this activity as listener and MRAID options, and that layout reports
 * back through the AdListener methods. onDestroy tears down whichever path ran before the base
 * class is destroyed.
 */
package com.zalnelia.bluestack.sdk.perf.interstitial;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.ads.adpresenter.AdClickEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdCloseEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdErrorEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdLifeCycleEventListener;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenter;
import com.zalnelia.bluestack.ads.adpresenter.AdReadyToDisplayEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdShowCloseButtonCountDownEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdShowCloseButtonEvent;
import com.zalnelia.bluestack.sdk.perf.base.FullscreenAdActivity;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidFinishListener;
import com.zalnelia.bluestack.util.DebugLog;

/**
 * Full-screen activity that shows an interstitial either through an
 * {@link AdPresenter} or an {@link InterstitialAdLayout}.
 */

public class InterstitialAdActivity extends FullscreenAdActivity implements
        AdListener, MraidAdView.MraidOptions, AdLifeCycleEventListener,
        AdPresenter.ContainerView {

    private String TAG = "InterstitialAdActivity";

    private InterstitialAdLayout mInterstitialAdView;
    private ImpressionWebView mImpressionWebView;

    private FrameLayout adContainerView;
    private AdPresenter adPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getAdView() {
        // The assignment inside the condition keeps the store entry in adPresenter. The posted
        // runnable and onDestroy both read that field later.
        if ((adPresenter = DependencyProvider.INSTANCE.getAdPresenterStore().get(mAdListenerId)) != null) {
            DebugLog.d(TAG, "Displaying ad via AdPresenter");
            adContainerView = new FrameLayout(this);
            (new Handler(getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again at run time rather than captured, and present is
                    // skipped when it is null.
                    AdPresenter presenter = getAdPresenter(InterstitialAdActivity.this);
                    if (presenter != null)
                        presenter.present(InterstitialAdActivity.this, InterstitialAdActivity.this);
                }
            });
            return adContainerView;
        } else {
            DebugLog.d(TAG, "Displaying ad via InterstitialAdView");
            // A VPAID finish callback closes the activity directly, without going through onError
            // or an AdCloseEvent.
            mInterstitialAdView = new InterstitialAdLayout(this, mAdResponse, this, this, createObstructionListener(), new VpaidFinishListener() {
                @Override
                public void onFinished() {
                    finish();
                }
            });
            return mInterstitialAdView;
        }
    }

    /**
     * OM obstruction registration and impression signalling for the InterstitialAdLayout path. The
     * presenter path does the same in onAdEvent on AdReadyToDisplayEvent.
     */
    private ViewabilityListener createObstructionListener() {
        return new ViewabilityListener() {
            @Override
            public void onPageLoaded(View view) {
                // Registers the close button as an obstruction for the loaded view.
                OMHandler.getInstance().addObstructionsFor(view, mCloseableContainer.getCloseButton());
            }

            @Override
            public void onImpression(View view) {
                // After onDestroy has cleared mInterstitialAdView, later calls signal no
                // impression.
                if (getInterstitialAdView(InterstitialAdActivity.this) != null)
                    OMHandler.getInstance().signalImpressionFor(view);
            }
        };
    }

    @Override
    public void addView(View view) {
        // Called by the presenter only on the presenter path, because adContainerView is created
        // only there. Each view added fills the container and is centred.
        adContainerView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void onAdShown() {
        starVastVideoContainer();
    }

    @Override
    public void onAdShownVpaid() {
        starVpaidContainer();
    }

    /**
     * Child ad views and the presenter are torn down before super.onDestroy. Each step is
     * null-guarded because only one display path ran.
     */
    @Override
    protected void onDestroy() {
        if (mInterstitialAdView != null) {
            mInterstitialAdView.destroy();
            mInterstitialAdView = null;
        }

        if (mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }

        if (adPresenter != null)
            adPresenter.destroy();

        if (adContainerView != null)
            adContainerView.removeAllViews();

        super.onDestroy();
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    /**
     * The click cancels the close timer before notifying, and AdClickEvent does the same on the
     * presenter path.
     */
    @Override
    public void onAdClicked(Ad ad) {
        closeTimer();
        notfiyAdClicked();
    }

    @Override
    public void onError(Ad ad, Exception e) {
        // Any error reported by the layout closes the activity at once.
        finish();
    }

    /**
     * A false argument hides the base-class close button and a true one shows it.
     * AdShowCloseButtonEvent routes here too.
     */
    public void useCustomCloseChanged(boolean shouldShowCloseButton) {
        if (!shouldShowCloseButton) {
            hideInterstitialCloseButton();
        } else {
            showInterstitialCloseButton();
        }
    }

    @Override
    public void notfiyAdCompleted(Ad ad) {
        notfiyAdCompleted();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Static accessors let the anonymous inner classes read these fields at call time, so they see
     * changes made by onDestroy.
     */
    static InterstitialAdLayout getInterstitialAdView(InterstitialAdActivity activity) {
        return activity.mInterstitialAdView;
    }

    static AdPresenter getAdPresenter(InterstitialAdActivity activity) {
        return activity.adPresenter;
    }

    /**
     * Dispatches presenter events by runtime type, and any type not listed is ignored. Ready
     * registers the close button as an obstruction and signals the impression, click mirrors
     * onAdClicked, error and close finish the activity, and the two close-button events update the
     * button or its countdown.
     */
    @Override
    public void onAdEvent(AdEvent event) {

        if (event instanceof AdReadyToDisplayEvent) {
            // Obstructions are registered before the impression is signalled, so the impression is
            // measured with the close button already excluded.
            OMHandler.getInstance().addObstructionsFor(adContainerView, mCloseableContainer.getCloseButton());
            OMHandler.getInstance().signalImpressionFor(adContainerView);
        } else if (event instanceof AdClickEvent) {
            closeTimer();
            notfiyAdClicked();
        } else if (event instanceof AdErrorEvent) {
            // The exception message is logged before the activity closes.
            DebugLog.e("InterstitialAdActivity", ((AdErrorEvent) event).getException().getMessage());

            finish();
        } else if (event instanceof AdShowCloseButtonEvent) {
            useCustomCloseChanged(((AdShowCloseButtonEvent) event).getShouldShowCloseButton());
        } else if (event instanceof AdCloseEvent) {

            finish();
        } else if (event instanceof AdShowCloseButtonCountDownEvent) {

            showCloseButtonCountDown(((AdShowCloseButtonCountDownEvent) event).getCountDowntime());
        }

    }
}
