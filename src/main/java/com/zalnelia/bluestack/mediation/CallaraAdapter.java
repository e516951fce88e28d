/*
 * Connects the AdsAdapter contract to the SasSdk ad SDK for banner, infeed and interstitial ads;
 * native and rewarded-video requests return false. The constructor reads the site, format and page
 * ids from the parameters and initializes the SDK. invalidParams then gates each create method on
 * SDK initialization and on ids other than -1. Each create method builds an AdPlacement from the
 * ids, the preference keyword and the getSchain slot id, arms the base timer and starts a load.
 * Listener callbacks forward load, failure, click and show events to the base-class hooks.
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ad.response.AdInfo;
import ad.response.AdPlacement;
import ad.response.AdState;

import banner.SasBanner;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.views.NativeContainer;

import interstitial.InterstitialAdManager;
import nativead.ui.NativeAdView2;
import sdk.SasSdk;
import sdkerror.SasException;

import java.util.HashMap;
import java.util.Objects;

/**
 * CallaraAdapter is an adapter that can be used to serve banner, infeed and interstitial ads
 * through the Callara SDK.
 */
public class CallaraAdapter extends AdsAdapter {

    private static final String TAG = "CallaraAdapter";
    private SasBanner mSasBanner;
    private SasBanner mSasInfeed;
    /**
     * Frame from the latest createBanner call; the banner load callback reads it to size the view.
     */
    private Frame mFrame;
    private NativeAdView2 mSasNativeAdView;

    private InterstitialAdManager mInterstitialManager;
    /**
     * invalidParams treats -1 in any of the three ids as invalid.
     */
    private long mSiteId;
    private long mFormatId;
    private long mPageId;

    public CallaraAdapter(HashMap<String, String> params, Context context, Handler timerHandler, int timerFrequency) {
        super(params, context, timerHandler, timerFrequency);
        // Keys are parsed before the SDK is initialized, and both happen before any create call
        // can check them.
        initKeys();
        initSDK(context);
    }

    @Override
    public boolean createNative(Preference preference, boolean prefetch) {
        return false;
    }

    @Override
    public boolean createBanner(Frame frame, Preference preferences) {

        if (invalidParams()) {
            return false;
        }

        try {
            // A null preferences argument throws here and is caught below, so the method returns
            // false.
            AdPlacement adPlacement = new AdPlacement(mSiteId, mPageId, mFormatId, preferences.getKeyword());
            adPlacement.setAdSlotId(getSchain());
            // Stored before loading so the load callback sizes the banner against this request's
            // frame.
            mFrame = frame;
            mSasBanner = new SasBanner(mContext);
            mSasBanner.setBannerListener(getBannerListener());
            scheduleTimer(mTimeOut);
            mSasBanner.loadAd(adPlacement);
            return true;

        } catch (Exception e) {
            // Any exception while building the placement or starting the load returns false, and
            // no fail hook is called.
            return false;
        }
    }

    private void registerView(View container) {
    }

    @Override
    public boolean createInfeed(InfeedFrame frame, Preference preferences) {

        if (invalidParams()) {
            return false;
        }

        try {
            AdPlacement adPlacement = new AdPlacement(mSiteId, mPageId, mFormatId, preferences.getKeyword());
            adPlacement.setAdSlotId(getSchain());
            mSasInfeed = new SasBanner(mContext);
            mSasInfeed.setBannerListener(getInfeedListener());
            scheduleTimer(mTimeOut);
            mSasInfeed.loadAd(adPlacement);
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Initialization errors are swallowed; invalidParams later sees that the SDK is not
     * initialized and refuses every load.
     */
    private void initSDK(Context context) {
        try {
            SasSdk.INSTANCE.initialize(context);
        } catch (Exception ignored) {
        }
    }

    private SasBanner.BannerListener getBannerListener() {
        return new SasBanner.BannerListener() {
            @Override
            public void onBannerAdCollapsed() {
            }

            @Override
            public void onBannerAdClosed() {
            }

            @Override
            public void onBannerAdLoaded(AdInfo adInfo) {
                DebugLog.d(TAG, "Banner Did Load From Smart: " + adInfo);

                // The height comes from the ad info and the requested frame, and the width from
                // the frame, both in pixels. The view gets these as layout params, and the height
                // is converted back to dp for bannerDidLoad.
                int actualHeight = AdSizeCalculator.getAdHeightPx(mContext, adInfo, mFrame);
                int actualWidth = AdSizeCalculator.getFrameWidthPx(mFrame, mContext);
                mSasBanner.setLayoutParams(new ViewGroup.LayoutParams(actualWidth, actualHeight));
                int bannerHeight = (int) SDKUtils.convertPixelsToDp(actualHeight, mContext);
                bannerDidLoad(mSasBanner, bannerHeight);
            }

            @Override
            public void onBannerAdFailedToLoad(SasException error) {
                DebugLog.d(TAG, "Banner Did Fail From Smart: " + error.getMessage());
                bannerDidFail(error);
            }

            @Override
            public void onBannerAdExpanded() {
            }

            @Override
            public void onBannerAdResized() {
            }

            @Override
            public void onBannerAdClicked() {
                onAdClicked();
            }

            @Override
            public void onBannerAdCompleted() {
            }
        };
    }

    private SasBanner.BannerListener getInfeedListener() {
        return new SasBanner.BannerListener() {
            @Override
            public void onBannerAdCollapsed() {
            }

            @Override
            public void onBannerAdClosed() {
            }

            @Override
            public void onBannerAdLoaded(AdInfo adInfo) {
                DebugLog.d(TAG, "Infeed Did Load From Smart: " + adInfo);
                // The infeed reports a fixed height of 50 whatever the ad info says.
                infeedDidLoad(mSasInfeed, 50);
            }

            @Override
            public void onBannerAdFailedToLoad(SasException error) {
                DebugLog.d(TAG, "Infeed Did Fail From Smart: " + error.getMessage());
                infeedDidFail(error);
            }

            @Override
            public void onBannerAdExpanded() {
            }

            @Override
            public void onBannerAdResized() {
            }

            @Override
            public void onBannerAdClicked() {
                onAdClicked();
            }

            @Override
            public void onBannerAdCompleted() {
            }
        };
    }

    @Override
    public boolean createInterstitial(Preference preference, boolean requestScreenshot) {
        if (invalidParams()) {
            return false;
        }

        try {
            // The interstitial manager needs an Activity. With any other context the method logs a
            // message and returns false, and no timer is armed.
            if (mContext instanceof Activity) {
                AdPlacement adPlacement = new AdPlacement(mSiteId, mPageId, mFormatId, preference.getKeyword());
                adPlacement.setAdSlotId(getSchain());
                mInterstitialManager = new InterstitialAdManager((Activity) mContext, adPlacement);
                mInterstitialManager.setListener(getInterstitialListener());
                scheduleTimer(mTimeOut);
                mInterstitialManager.loadAd();
                return true;
            }

            DebugLog.d(TAG, "You must pass an Activity context");
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Both load failures and show failures go to interstitialDidFail, so the base class sees one
     * failure path.
     */
    private InterstitialAdManager.Listener getInterstitialListener() {
        return new InterstitialAdManager.Listener() {
            @Override
            public void onClosed() {
                interstitialDisappear();
            }

            @Override
            public void onShown() {
                interstitialDidShown();
            }

            @Override
            public void onShowFailed(SasException error) {
                interstitialDidFail(error);
            }

            @Override
            public void onLoadFailed(SasException error) {
                DebugLog.d(TAG, "Interstitial Did Fail From Smart: " + error.getMessage());
                interstitialDidFail(error);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdExpanded() {
            }

            @Override
            public void onLoaded(AdInfo adInfo) {
                DebugLog.d(TAG, "Interstitial Did Load From Smart: " + adInfo);
                interstitialDidLoad();
            }

            @Override
            public void onInterstitialAdClicked() {
                onAdClicked();
            }
        };
    }

    private void openClickUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

        if (!(mContext instanceof Activity)) {
            intent.addFlags(268435456);
        }
        mContext.startActivity(intent);
    }

    @Override
    public boolean createRewardedVideo(Preference preferences) {
        return false;
    }

    @Override
    public boolean displayInterstitial() {
        if (isInterstitialReady()) {
            mInterstitialManager.show();
            return true;
        }
        return false;
    }

    private void displayIcon(ImageView iconImageView) {

    }

    private void displayMedia(ViewGroup mediaContentView) {

    }

    /**
     * Returns the text after "semantic=" up to the next ';'. For example, "a=1;semantic=news;b=2"
     * gives "news;b=2" after the substring step, and "news" after the cut at ';'.
     */
    private String getSemanticTag(Preference preference) {
        String out;
        int pos = preference.getKeyword().indexOf("semantic=");
        out = preference.getKeyword().substring(pos + 9);

        if (out != null && out.contains(";")) {
            out = out.substring(0, out.indexOf(";"));
        }

        return out;
    }

    @Override
    public boolean isInterstitialReady() {
        // Ready only when a manager exists and its status is READY.
        return mInterstitialManager != null && mInterstitialManager.getAdStatus() == AdState.READY;
    }

    @Override
    public boolean isRewardedVideoReady() {
        return false;
    }

    private void initKeys() {
        String siteId = mParameters.get("siteId");
        String formatId = mParameters.get("formatId");
        String pageId = mParameters.get("pageId");
        mSiteId = SDKUtils.stringToInt(siteId);
        mFormatId = SDKUtils.stringToLong(formatId);

        try {
            // A missing or non-numeric page id leaves mPageId at -1, which makes invalidParams
            // reject every create call.
            mPageId = Long.parseLong(Objects.requireNonNull(pageId));
        } catch (Exception e) {
            mPageId = -1;
        }

    }

    @Override
    public void releaseMemory() {
        // The whole release runs under this instance's lock. Listeners are cleared before the
        // references are dropped, so late SDK callbacks no longer reach this adapter.
        synchronized (this) {

            if (mInterstitialManager != null) {
                mInterstitialManager.setListener(null);
                mInterstitialManager = null;
            }
            if (mSasBanner != null) {
                mSasBanner.setBannerListener(null);
                mSasBanner = null;
            }
            if (mSasInfeed != null) {
                mSasInfeed.setBannerListener(null);
                mSasInfeed = null;
            } else if (mSasNativeAdView != null) {
                mSasNativeAdView.setNativeAdListener(null);
                mSasNativeAdView.destroy();
                mSasNativeAdView = null;
            }

            super.releaseMemory();
        }
    }

    @Override
    protected void setDebugMode(boolean isDebug) {
        super.setDebugMode(isDebug);
        // Forwards the debug flag to the SDK's own logging switch.
        SasSdk.INSTANCE.setLoggingEnabled(isDebug);
    }

    private boolean invalidParams() {
        // All three ids must differ from -1 and the SDK must report that it is initialized;
        // otherwise an error is logged and true is returned.
        if (SasSdk.INSTANCE.isInitialized() && mFormatId != -1 && mSiteId != -1 && mPageId != -1) {
            return false;
        }
        DebugLog.e(TAG, "Verify your Smart Ids");
        return true;
    }

    private void intAdChoiceView(NativeContainer container) {
        if (container != null) {
            container.resetContainer();
        }
    }

    @Override
    public boolean showRewardedVideo() {
        return false;
    }
}
