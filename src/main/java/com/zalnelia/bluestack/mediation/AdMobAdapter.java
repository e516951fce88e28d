/*
 * Connects the AdsAdapter contract to the Google Mobile Ads SDK for banner, interstitial and
 * rewarded ads. Each create method first checks the unit id. It then arms the base-class timeout
 * with scheduleTimer, builds a request through createRequest and starts an asynchronous load. SDK
 * callbacks report back through base-class hooks such as bannerDidLoad, interstitialDidLoad and
 * rewardedVideoLoaded. Loaded full-screen ads are kept in fields next to a loaded flag that the
 * ready checks read, so displayInterstitial and showRewardedVideo only act after a successful load
 * callback. Banner size comes from an optional forced frame parsed at construction, or otherwise
 * from the requested frame matched against the standard sizes.
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;

import tcf.TcfConsent;
import tcfparser.TcfConsentParser;

/**
 * AdMobAdapter is an adapter that can be used to serve ads (banners, interstitials and rewarded videos)
 * through the Google AdMob SDK.
 */
public class AdMobAdapter extends AdsAdapter {

    /**
     * Maximum content URL length, counted after trimming, that isValidContentUrl accepts.
     */
    private static final int CONTENT_URL_MAX_LENGTH = 512;
    private static final String TAG = "AdMobAdapter";
    private final String mUnitId;
    private final String mContentUrl;
    private AdView mBanner;
    private InterstitialAd mInterstitial;
    /**
     * Set by the load callback and cleared on dismissal or failure to show; isInterstitialReady
     * also requires mInterstitial to be non-null.
     */
    private boolean mIsInterstitialLoaded;
    private boolean mIsRewardedVideoLoaded;
    /**
     * Optional fixed banner size taken from the constructor parameters; getSizeBanner uses it in
     * place of the requested frame only when both its width and height are nonzero.
     */
    private Frame mForceSizeFrame;
    private RewardedAd mRewardedVideoAd;

    public AdMobAdapter(HashMap<String, String> params, Context context, Handler timerHandler, int timerFrequency) {
        super(params, context, timerHandler, timerFrequency);
        this.mContext = context;
        // Either value may be null when the parameter is absent; isValidId and isValidContentUrl
        // guard every later use.
        mUnitId = mParameters.get("unitId");
        mContentUrl = mParameters.get("contentUrl");
        // Runs in the constructor so mForceSizeFrame is set before any createBanner call; if no
        // frame is parsed, the field stays null.
        fixSize(mParameters);
    }

    /**
     * The adapter's own content URL is applied first, and a valid preference URL then replaces it
     * because setContentUrl is called again. Keywords are split on ';', so "sport;news" adds
     * "sport" and "news", while "a;;b" also adds an empty keyword between them.
     */
    private AdRequest.Builder createRequest(Preference preference) {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        if (isValidContentUrl(mContentUrl)) {
            requestBuilder.setContentUrl(mContentUrl);
        }

        if (preference != null) {
            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                String[] keywords = preference.getKeyword().split(";");
                for (String keyword : keywords) {
                    requestBuilder.addKeyword(keyword);
                }
            }

            if (isValidContentUrl(preference.getContentUrl())) {
                requestBuilder.setContentUrl(preference.getContentUrl());
            }
        }

        // The "npa" extra set to "1" is attached to the AdMob mediation adapter's bundle only when
        // isAddNetworkExtras returns true.
        if (isAddNetworkExtras()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            requestBuilder.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras);
        }

        return requestBuilder;
    }

    private void fixSize(HashMap<String, String> params) {
        Frame frame = FrameParser.parseFrame(params);

        if (frame != null) {
            mForceSizeFrame = frame;
        }

    }

    /**
     * Returns true only when a TCF consent string is stored, parses to a non-null result, and has
     * both an empty vendor consent set and an empty purposes consent set. Any exception while
     * reading or parsing yields false, so the request is then sent without the extra.
     */
    private boolean isAddNetworkExtras() {
        try {
            if (this.mContext != null) {
                String tcString = UtilsCmp.getConsentStringTCF(this.mContext);

                if (tcString != null) {
                    TcfConsent tcfConsent = TcfConsentParser.INSTANCE.parse(tcString);
                    if (tcfConsent != null && tcfConsent.getVendorConsent().isEmpty() && tcfConsent.getPurposesConsent().isEmpty()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Null, blank and too-long values all fail; for example, a 600-character URL is rejected. The
     * check trims the value, but callers pass the untrimmed string to setContentUrl.
     */
    private boolean isValidContentUrl(String adMobContentUrl) {
        return (adMobContentUrl != null) && !adMobContentUrl.trim().isEmpty() && (adMobContentUrl.trim().length() <= CONTENT_URL_MAX_LENGTH);
    }

    /**
     * A null or empty unit id stops every create method before any timer is armed or load is
     * started.
     */
    private boolean isValidId() {
        if (mUnitId == null || mUnitId.equals("")) {
            DebugLog.e(TAG, "Verify your ids");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean createBanner(Frame requestedFrame, Preference preference) {
        if (!isValidId()) {
            return false;
        }

        mBanner = new AdView(mContext);
        // getSizeBanner also writes mPreferredHeightDP, which the banner listener later passes to
        // bannerDidLoad. The size must be set before loadAd is called.
        mBanner.setAdSize(getSizeBanner(requestedFrame));
        mBanner.setAdUnitId(mUnitId);
        mBanner.setAdListener(getBannerAdListener());
        // The timer is armed before loading, so a load that never calls back is still ended by the
        // base-class timeout.
        scheduleTimer(mTimeOut);
        mBanner.loadAd(createRequest(preference).build());

        return true;
    }

    @Override
    public boolean createInterstitial(Preference preference, boolean requestScreenshot) {
        if (!isValidId()) {
            return false;
        }

        scheduleTimer(mTimeOut);
        // The load is asynchronous; returning true only means that the request was started.
        InterstitialAd.load(mContext, mUnitId, createRequest(preference).build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mIsInterstitialLoaded = true;
                mInterstitial = interstitialAd;
                DebugLog.d(TAG, "Interstitial Did Load From AdMob.");
                // The full-screen callback is attached as soon as the ad loads, so click,
                // dismissal, show-failure and shown events reach the base-class hooks.
                mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdMobAdapter.this.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mIsInterstitialLoaded = false;
                        interstitialDisappear();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mIsInterstitialLoaded = false;
                        DebugLog.d(TAG, "Interstitial Did Fail From AdMob: " + adError.getMessage());
                        interstitialDidFail(new Exception(adError.getMessage()));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mIsInterstitialLoaded = true;
                        interstitialDidShown();
                    }

                });
                // Called last, after the flag, the field and the callback are set, so a
                // displayInterstitial call triggered by this hook finds the ad ready.
                interstitialDidLoad();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mIsInterstitialLoaded = false;
                DebugLog.d(TAG, "Interstitial Did Fail From AdMob: " + loadAdError.getMessage());
                interstitialDidFail(new Exception(loadAdError.getMessage()));
            }
        });

        return true;
    }

    @Override
    public boolean createRewardedVideo(Preference preference) {
        if (!isValidId()) {
            return false;
        }

        scheduleTimer(mTimeOut);
        // Unlike the interstitial, the rewarded ad gets its full-screen callback only inside
        // showRewardedVideo.
        RewardedAd.load(
                mContext,
                mUnitId,
                createRequest(preference).build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mIsRewardedVideoLoaded = true;
                        mRewardedVideoAd = rewardedAd;
                        DebugLog.d(TAG, "RewardedVideo Did Load From AdMob.");
                        rewardedVideoLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mIsRewardedVideoLoaded = false;
                        DebugLog.d(TAG, "RewardedVideo Did Fail From AdMob: " + loadAdError.getMessage());
                        rewardedVideoError(new Exception(loadAdError.getMessage()));
                    }
                });

        return true;
    }

    @Override
    public boolean displayInterstitial() {
        // Requires an Activity context; with any other context it returns false even when the ad
        // is loaded.
        if (isInterstitialReady() && mContext instanceof Activity) {
            mInterstitial.show((Activity) mContext);
            return true;
        } else {
            return false;
        }
    }

    private AdListener getBannerAdListener() {
        return new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdMobAdapter.this.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                DebugLog.d(TAG, "Banner Did Fail From AdMob: " + loadAdError.getMessage());
                bannerDidFail(new Exception(loadAdError.toString()));
            }

            @Override
            public void onAdLoaded() {
                DebugLog.d(TAG, "Banner Did Load From AdMob.");
                bannerDidLoad(mBanner, mPreferredHeightDP);
            }
        };
    }

    /**
     * A requested frame equal to one of the five standard frames maps to the matching fixed AdMob
     * size. Any other frame becomes an anchored adaptive banner, using the width of the frame
     * chosen by getFrame.
     */
    private AdSize getBannerAdSize(Frame requestedFrame) {
        if (com.zalnelia.bluestack.util.AdSize.BANNER.equals(requestedFrame)) {
            return AdSize.BANNER;
        } else if (com.zalnelia.bluestack.util.AdSize.FULL_BANNER.equals(requestedFrame)) {
            return AdSize.FULL_BANNER;
        } else if (com.zalnelia.bluestack.util.AdSize.LARGE_BANNER.equals(requestedFrame)) {
            return AdSize.LARGE_BANNER;
        } else if (com.zalnelia.bluestack.util.AdSize.LEADERBOARD.equals(requestedFrame)) {
            return AdSize.LEADERBOARD;
        } else if (com.zalnelia.bluestack.util.AdSize.MEDIUM_RECTANGLE.equals(requestedFrame)) {
            return AdSize.MEDIUM_RECTANGLE;
        } else {
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, getFrame(requestedFrame).getWidth());
        }
    }

    /**
     * Walks the listed standard frames in order and returns the first one that fits within both
     * the width and the height of maxFrame. If none fits, maxFrame itself is returned.
     */
    private Frame getFrame(Frame maxFrame) {
        Frame[] frames = {com.zalnelia.bluestack.util.AdSize.MEDIUM_RECTANGLE,
                com.zalnelia.bluestack.util.AdSize.LEADERBOARD, com.zalnelia.bluestack.util.AdSize.FULL_BANNER,
                com.zalnelia.bluestack.util.AdSize.LARGE_BANNER, com.zalnelia.bluestack.util.AdSize.BANNER};

        for (Frame frame : frames) {
            if (frame.getWidth() <= maxFrame.getWidth() && frame.getHeight() <= maxFrame.getHeight()) {
                return frame;
            }
        }
        return maxFrame;
    }

    private AdSize getSizeBanner(Frame frame) {

        // Both dimensions must be nonzero; a forced frame with width 0 falls back to the requested
        // frame.
        if (mForceSizeFrame != null && mForceSizeFrame.getWidth() != 0 && mForceSizeFrame.getHeight() != 0) {
            mPreferredHeightDP = mForceSizeFrame.getHeight();
            return AdSize.getInlineAdaptiveBannerAdSize(mForceSizeFrame.getWidth(), mForceSizeFrame.getHeight());
        } else {
            // The reported height comes from the standard frame that getFrame picks, even when
            // getBannerAdSize returns an adaptive size.
            mPreferredHeightDP = getFrame(frame).getHeight();
            return getBannerAdSize(frame);
        }
    }

    @Override
    public boolean isInterstitialReady() {
        if (mInterstitial != null) {
            return mIsInterstitialLoaded;
        }
        return false;
    }

    @Override
    public boolean isRewardedVideoReady() {
        return mRewardedVideoAd != null && mIsRewardedVideoLoaded;
    }

    @Override
    public void releaseMemory() {
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
        if (mInterstitial != null) {
            mInterstitial = null;
        }

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd = null;
        }

        super.releaseMemory();
    }

    @Override
    public boolean showRewardedVideo() {
        if (this.isRewardedVideoReady() && mContext instanceof Activity) {
            // The callback is set right before show, so dismissal, show failure and display map to
            // rewardedVideoClosed, rewardedVideoError and rewardedVideoAppeared.
            mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                public void onAdDismissedFullScreenContent() {
                    mIsRewardedVideoLoaded = false;
                    rewardedVideoClosed();
                }

                /** Called when fullscreen content failed to show. */
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mIsRewardedVideoLoaded = false;
                    DebugLog.d(TAG, "RewardedVideo Did Fail From AdMob: " + adError.getMessage());
                    rewardedVideoError(new Exception(adError.getMessage()));
                }

                /** Called when fullscreen content is shown successfully. */
                public void onAdShowedFullScreenContent() {
                    mIsRewardedVideoLoaded = true;
                    rewardedVideoAppeared();
                }
            });

            // The reward listener copies the SDK reward's type and amount into a VideoReward and
            // passes it to rewardedVideoEarned.
            mRewardedVideoAd.show(
                    (Activity) mContext,
                    rewardItem -> rewardedVideoEarned(new VideoReward(rewardItem.getType(), rewardItem.getAmount())));

            return true;
        }
        return false;
    }
}
