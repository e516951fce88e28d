/*
 * Connects Google Mobile Ads (Ad Manager) to the SDK's mediation base class for banner, infeed,
 * interstitial, native and rewarded formats. Each create method checks the unit id, builds a
 * request with createRequest (content URL, keywords and custom targeting, a non-personalized flag
 * derived from TCF consent), starts the base timeout timer and starts a load. The SDK callbacks
 * then report back through the base-class hooks such as bannerDidLoad or interstitialDidFail. The
 * loaded ad objects, their loaded flags, the forced size parsed in the constructor and
 * mPreferredHeightDP are shared between create, show and release. Interstitials and rewarded
 * videos must finish loading before displayInterstitial or showRewardedVideo can return true.
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.NativeObject;
import com.zalnelia.bluestack.listener.NativeObjectListener;
import com.zalnelia.bluestack.mediation.google.GoogleAdViewFactory;
import com.zalnelia.bluestack.mediation.google.GoogleNativeAdLoader;
import com.zalnelia.bluestack.mediation.nativead.MediationAdLoadListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.util.AdSize;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.zalnelia.bluestack.views.NativeContainer;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;

import tcf.TcfConsent;
import tcfparser.TcfConsentParser;

public class AdManagerAdapter extends AdsAdapter implements NativeObjectListener {

    private static final String TAG = AdManagerAdapter.class.getSimpleName();
    /**
     * Set by createNative or setAdManagerMediationNativeAd; registerViewForInteraction
     * dereferences it, so one of those must run first.
     */
    private GoogleNativeAdLoader adManagerMediationNativeAd;
    private boolean mIsDFPDisabled;
    private final String mUnitId;
    private final String mContentUrl;
    /**
     * Compared against the trimmed length, so surrounding spaces do not count toward the limit.
     */
    private static final int CONTENT_URL_MAX_LENGTH = 512;

    private AdManagerAdView mBanner;
    private AdManagerAdView mInfeed;
    private RewardedAd mRewardedVideoAd;
    private AdManagerInterstitialAd mInterstitial;
    /**
     * Together with the ad object below, this decides readiness: it turns true on load and on
     * show, and false on load failure, show failure and dismissal.
     */
    private boolean mIsRewardedVideoLoaded;
    private boolean mIsInterstitialLoaded;
    /**
     * Filled only by fixSize in the constructor; when both of its dimensions are non-zero it
     * overrides the banner and infeed sizes.
     */
    private Frame mForceSizeFrame;

    public AdManagerAdapter(HashMap<String, String> parameters, Context context,
                            Handler timeOutHandler, int timeoutM) {
        super(parameters, context, timeOutHandler, timeoutM);

        // Without a TCF consent string, fall back to the vendor setting
        if (UtilsCmp.getConsentStringTCF(context) == null) {
            mIsDFPDisabled = !SDKUtils.vendorEnabled(context, "Google Mobile Ads");
        }

        mContext = context;
        mUnitId = mParameters.get("unitId");
        mContentUrl = mParameters.get("contentUrl");
        // Runs after super has stored mParameters, so the forced size is known before any create
        // call.
        fixSize(mParameters);
    }

    /**
     * Gets the {@link com.google.android.gms.ads.AdSize AdSize} from the forced size found in the
     * {@link #mParameters provided ad parameters}, or else from the given frame
     *
     * @return the {@link com.google.android.gms.ads.AdSize AdSize} used to retrieve the
     * {@link com.google.android.gms.ads.AdView AdView}
     */
    private com.google.android.gms.ads.AdSize getSizeBanner(com.zalnelia.bluestack.util.Frame frame) {
        // Forced branch. A forced 320x50 frame gives an inline adaptive size of 320x50 and records
        // 50 as the height later passed to bannerDidLoad.
        if (mForceSizeFrame != null && mForceSizeFrame.getWidth() != 0 && mForceSizeFrame.getHeight() != 0) {
            mPreferredHeightDP = mForceSizeFrame.getHeight();
            return com.google.android.gms.ads.AdSize.getInlineAdaptiveBannerAdSize(mForceSizeFrame.getWidth(),
                    mForceSizeFrame.getHeight());
        } else {
            // The requested frame is first snapped to a standard size by getFrame, and both the
            // recorded height and the adaptive width come from that snapped frame.
            mPreferredHeightDP = getFrame(frame).getHeight();
            return com.google.android.gms.ads.AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(mContext,
                    getFrame(frame).getWidth());
        }
    }

    /**
     * Verifies that an unitId has been provided in the
     * {@link #mParameters provided ad parameters}
     *
     * @return <code>true</code> if the "unitId" value is neither null nor empty;
     * <code>false</code> otherwise.
     */
    private boolean isValidId() {
        if (mUnitId == null || mUnitId.equals("")) {
            DebugLog.e(TAG, "Verify your ids");
            return false;
        }
        return true;
    }

    /**
     * Verifies that the given content URL can be used
     *
     * @return <code>true</code> if the value is not null or blank and does not exceed 512
     * characters; <code>false</code> otherwise.
     */
    private boolean isValidContentUrl(String contentUrl) {
        // A 600-character URL or one made only of spaces is rejected. An accepted value is passed
        // on untrimmed.
        return contentUrl != null && !contentUrl.trim().isEmpty() && contentUrl.trim().length() <= CONTENT_URL_MAX_LENGTH;
    }

    private AdListener getBannerAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                DebugLog.d(TAG, "Banner Did Load From DFP.");
                // mPreferredHeightDP was set by getSizeBanner during createBanner, before the load
                // started.
                bannerDidLoad(mBanner, mPreferredHeightDP);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError message) {
                DebugLog.d(TAG, "Banner Did Fail From DFP: " + message.getMessage());
                bannerDidFail(new Exception(message.getMessage()));
            }

            @Override
            public void onAdClicked() {
                // The qualified call is needed because a bare onAdClicked() inside this anonymous
                // class would call itself instead of the adapter.
                super.onAdClicked();
                AdManagerAdapter.this.onAdClicked();
            }
        };
    }

    @Override
    public boolean createBanner(Frame frame, Preference preference) {
        if (!isValidId()) {
            return false;
        }

        // Sizes, unit id and listener are all set before loadAd. The timer is scheduled before the
        // request, so the timeout covers the whole load.
        mBanner = new AdManagerAdView(mContext);
        mBanner.setAdSizes(getSizeBanner(frame));
        mBanner.setAdUnitId(mUnitId);
        mBanner.setAdListener(getBannerAdListener());

        scheduleTimer(mTimeOut);
        mBanner.loadAd(createRequest(preference).build());

        return true;
    }

    private AdListener getInfeedAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                DebugLog.d(TAG, "Infeed Did Load From DFP.");
                // Passes the height recorded in createInfeed before the load was started.
                infeedDidLoad(mInfeed, mPreferredHeightDP);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError message) {
                DebugLog.d(TAG, "Infeed Did Fail From DFP: " + message.getMessage());
                infeedDidFail(new Exception(message.getMessage()));
            }

            @Override
            public void onAdClicked() {
                AdManagerAdapter.this.onAdClicked();
            }
        };
    }

    /**
     * Gets the {@link android.view.ViewGroup.LayoutParams LayoutParams} for the given frame
     *
     * @param frame infeedFrame
     * @return the {@link android.view.ViewGroup.LayoutParams LayoutParams}
     * used to retrieve the {@link com.google.android.gms.ads.AdView AdView}
     */
    private ViewGroup.LayoutParams getParams(Frame frame) {
        // Frame sizes are in dp. The converted pixel values are truncated by the int cast.
        int width = (int) SDKUtils.convertDpToPixel(frame.getWidth(), mContext);
        int height = (int) SDKUtils.convertDpToPixel(frame.getHeight(), mContext);
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * Tries the standard sizes in list order and returns the first one whose width and height both
     * fit inside the requested frame, so the order decides the winner when several fit. If none
     * fits, the requested frame is returned unchanged.
     */
    private Frame getFrame(Frame frameSize) {
        Frame[] availableFrames = new Frame[]{
                AdSize.MEDIUM_RECTANGLE,
                AdSize.LEADERBOARD,
                AdSize.FULL_BANNER,
                AdSize.LARGE_BANNER,
                AdSize.BANNER
        };

        for (Frame frame : availableFrames) {
            if (frame.getWidth() <= frameSize.getWidth()
                    && frame.getHeight() <= frameSize.getHeight()) {
                return frame;
            }
        }
        return frameSize;
    }


    private Frame getFinalFrameInfeed(InfeedFrame frame) {
        // A forced frame with a zero width or height is ignored here, so the caller's infeed frame
        // is used.
        if (mForceSizeFrame != null && mForceSizeFrame.getWidth() != 0 && mForceSizeFrame.getHeight() != 0) {
            return mForceSizeFrame;
        }

        return frame;
    }

    @Override
    public boolean createInfeed(InfeedFrame frame, Preference preference) {
        if (!isValidId()) {
            return false;
        }

        Frame finalFrame = getFinalFrameInfeed(frame);

        // Stored before loading so that the infeed listener can pass it to infeedDidLoad.
        mPreferredHeightDP = finalFrame.getHeight();
        mInfeed = new AdManagerAdView(mContext);
        mInfeed.setAdListener(getInfeedAdListener());
        mInfeed.setAdUnitId(mUnitId);
        mInfeed.setLayoutParams(getParams(finalFrame));
        // This tests only for non-null. If the forced frame exists but has a zero dimension,
        // finalFrame is the infeed frame and still gets a fixed-height inline size rather than an
        // orientation-based one.
        if (mForceSizeFrame != null) {
            mInfeed.setAdSizes(com.google.android.gms.ads.AdSize.getInlineAdaptiveBannerAdSize(finalFrame.getWidth(),
                    finalFrame.getHeight()));
        } else {
            mInfeed.setAdSizes(com.google.android.gms.ads.AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(mContext,
                    finalFrame.getWidth()));
        }
        scheduleTimer(mTimeOut);
        AdManagerAdRequest adRequest = createRequest(preference).build();
        mInfeed.loadAd(adRequest);
        return true;
    }

    /**
     * Lifecycle, this is the primary method for requesting an interstitial from a network,
     * this should also call {@link #interstitialDidLoad()} when the ad is ready to be shown.
     *
     * @return <code>true</code> if the request was started, <code>false</code>
     * when the unit id is invalid.
     */
    @Override
    public boolean createInterstitial(Preference preference, boolean ignoreTimer) {
        if (!isValidId()) {
            return false;
        }

        // The timeout starts before the asynchronous load, so a slow load can still be cut off by
        // the base class.
        scheduleTimer(mTimeOut);

        AdManagerAdRequest adRequest = createRequest(preference).build();
        AdManagerInterstitialAd.load(mContext, mUnitId, adRequest, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                DebugLog.d(TAG, "Interstitial Did Load From DFP.");
                // The ad and its show callbacks are stored before the listeners are told, so a
                // show triggered from interstitialDidLoad already finds them.
                mIsInterstitialLoaded = true;
                mInterstitial = interstitialAd;
                mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    /**
                     * Called when the ad failed to show full screen content.
                     */
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mIsInterstitialLoaded = false;
                        DebugLog.d(TAG, "Interstitial Did Fail From DFP: " + adError.getMessage());
                        interstitialDidFail(new Exception(adError.getMessage()));
                    }

                    /**
                     * Called when ad showed the full screen content.
                     */
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The flag stays true while the ad is on screen and only drops on
                        // dismissal, so a second display after dismissal returns false until a new
                        // load.
                        mIsInterstitialLoaded = true;
                        interstitialDidShown();
                    }

                    /**
                     * Called when full screen content is dismissed.
                     */
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mIsInterstitialLoaded = false;
                        interstitialDisappear();
                    }

                    /**
                     * Called when the ad is clicked.
                     */
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdManagerAdapter.this.onAdClicked();
                    }
                });
                interstitialDidLoad();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Also leaves any earlier mInterstitial in place, but isInterstitialReady reports
                // false because of this flag.
                mIsInterstitialLoaded = false;
                DebugLog.d(TAG, "Interstitial Did Fail From DFP: " + loadAdError.getMessage());
                interstitialDidFail(new Exception(loadAdError.getMessage()));
            }
        });
        return true;
    }

    /**
     * Lifecycle, this is the primary method for requesting a native ad from a network.
     *
     * @return <code>true</code> if the request was started, <code>false</code>
     * when the unit id is invalid.
     */
    @Override
    public boolean createNative(Preference preference, boolean ignoreTimer) {
        if (!isValidId()) {
            return false;
        }

        // The AdChoices position is only applied when a preference is given; otherwise whatever
        // position is already set stays.
        if (preference != null) {
            setAdChoicePosition(preference.getAdChoicePosition());
        }
        adManagerMediationNativeAd = GoogleAdViewFactory.INSTANCE.createNativeAdLoader(mContext);
        // The loader is configured from the ad parameters and the preference. On success the
        // returned listener routes later native errors and clicks back to this adapter.
        adManagerMediationNativeAd.loadAd(MediationAdConfigurationFactory.INSTANCE.nativeAdMediationConfiguration(mParameters, preference, true), new MediationAdLoadListener<NativeObject, MediationNativeAdListener>() {
            @Override
            public MediationNativeAdListener onSuccess(NativeObject nativeObject) {
                DebugLog.d(TAG, "NativeAd Did Load From DFP.");
                nativeObjectDidLoad(nativeObject);
                return new MediationNativeAdListener() {
                    @Override
                    public void onNativeAdError(Exception exception) {
                        DebugLog.d(TAG, "NativeAd error From DFP: " + exception.getMessage());
                        nativeObjectDidFail(exception);
                    }

                    @Override
                    public void onAdClicked() {
                        AdManagerAdapter.this.onAdClicked();
                    }
                };
            }

            @Override
            public void onError(Exception exception) {
                DebugLog.d(TAG, "NativeAd Did Fail From DFP: " + exception.getMessage());
                nativeObjectDidFail(exception);
            }
        });
        // Unlike the banner and interstitial paths, the timer here is scheduled after the load
        // call has been issued.
        scheduleTimer(mTimeOut);
        return true;
    }

    @Override
    public boolean createRewardedVideo(Preference preference) {
        if (!isValidId()) {
            return false;
        }
        // No timer is running while the request is built. It is scheduled only after
        // RewardedAd.load has been called.
        AdManagerAdRequest adRequest = createRequest(preference).build();
        RewardedAd.load(mContext, mUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mIsRewardedVideoLoaded = true;
                mRewardedVideoAd = rewardedAd;
                DebugLog.d(TAG, "RewardedVideo Did Load From DFP.");
                rewardedVideoLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mIsRewardedVideoLoaded = false;
                DebugLog.d(TAG, "RewardedVideo Did Fail From DFP: " + loadAdError.getMessage());
                rewardedVideoError(new Exception(loadAdError.getMessage()));
            }
        });

        scheduleTimer(mTimeOut);
        return true;
    }

    @Override
    public boolean displayInterstitial() {
        // Showing needs an Activity context. With any other context this returns false even when
        // the ad is loaded.
        if (isInterstitialReady() && mContext instanceof Activity) {
            mInterstitial.show((Activity) mContext);
            return true;
        }

        return false;
    }

    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady() && mContext instanceof Activity) {
            // A fresh callback is attached on every show and replaces any earlier one.
            mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    mIsRewardedVideoLoaded = true;
                    rewardedVideoAppeared();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    mIsRewardedVideoLoaded = false;
                    DebugLog.d(TAG, "RewardedVideo Did Fail From DFP: " + adError.getMessage());
                    rewardedVideoError(new Exception(adError.getMessage()));
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    mIsRewardedVideoLoaded = false;
                    rewardedVideoClosed();
                }
            });
            // The reward listener copies the reward's type and amount into a VideoReward for the
            // base class.
            mRewardedVideoAd.show((Activity) mContext, rewardItem -> {
                VideoReward videoReward = new VideoReward(rewardItem.getType(),
                        rewardItem.getAmount());
                rewardedVideoEarned(videoReward);
            });
            return true;
        }

        return false;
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
        // Both conditions are needed: after releaseMemory the flag may still be true, but the null
        // ad makes this false.
        return mRewardedVideoAd != null && mIsRewardedVideoLoaded;
    }

    @Override
    public void registerViewForInteraction(NativeContainer container, ViewGroup clickableViews, ImageView adChoicesImageView, View loadingView) {
        // A null container is reported through the native failure hook instead of throwing.
        if (container == null) {
            nativeObjectDidFail(new IllegalArgumentException("NativeContainer cannot be null"));
            return;
        }
        adManagerMediationNativeAd.registerViewForInteraction(container, clickableViews, adChoicesImageView, loadingView);
    }

    @Override
    public void releaseMemory() {
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
        if (mInfeed != null) {
            mInfeed.destroy();
            mInfeed = null;
        }
        if (mInterstitial != null) {
            mInterstitial = null;
        }
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd = null;
        }
        if (adManagerMediationNativeAd != null) {
            adManagerMediationNativeAd.release();
            adManagerMediationNativeAd = null;
        }
        super.releaseMemory();
    }

    /**
     * Sets the native ad loader used by this adapter
     *
     * @param adManagerMediationNativeAd AdManagerNativeAd ad manager native ad
     */
    public void setAdManagerMediationNativeAd(GoogleNativeAdLoader adManagerMediationNativeAd) {
        this.adManagerMediationNativeAd = adManagerMediationNativeAd;
    }

    //
    // Private methods
    //

    private void fixSize(HashMap<String, String> mParameters) {
        Frame configFrame = FrameParser.parseFrame(mParameters);
        if (configFrame != null) {
            mForceSizeFrame = configFrame;
        }
    }

    /**
     * Returns true only when a TCF string exists, parses to a non-null result and has both vendor
     * consents and purpose consents empty. A missing context, a missing string, a null parse or
     * any exception all give false.
     */
    private boolean isAddNetworkExtras() {
        try {
            if (mContext != null) {
                String tcf = UtilsCmp.getConsentStringTCF(mContext);
                if (tcf != null) {
                    TcfConsent managerTCF = TcfConsentParser.INSTANCE.parse(tcf);
                    if (managerTCF != null) {
                        return managerTCF.getVendorConsent().isEmpty() && managerTCF.getPurposesConsent().isEmpty();
                    }
                }
            }
            return false;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * The content URL from the parameters is applied first; a valid preference URL set later
     * overrides it. Keywords are split on ";" and each piece is added as a keyword. A piece
     * containing "=" also adds custom targeting: "sport;team=psg" adds keywords "sport" and
     * "team=psg" plus targeting team=psg.
     */
    private AdManagerAdRequest.Builder createRequest(Preference preference) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (isValidContentUrl(mContentUrl)) {
            builder.setContentUrl(mContentUrl);
        }

        if (preference != null) {
            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                String[] keywordsArray = preference.getKeyword().split(";");

                for (int i = 0; i < keywordsArray.length; i++) {
                    builder.addKeyword(keywordsArray[i]);

                    if (keywordsArray[i].contains("=")) {
                        // With "a=b=c" the key is "a" and the value is "b". With "=x" the key is
                        // empty, and with "k=" split drops the trailing empty piece so the value
                        // is null; both are skipped for targeting.
                        String[] arrayCustom = keywordsArray[i].split("=");
                        String key = arrayCustom.length > 0 ? arrayCustom[0] : null;
                        String value = arrayCustom.length > 1 ? arrayCustom[1] : null;

                        if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                            builder.addCustomTargeting(key, value);
                        }
                    }
                }
            }

            if (isValidContentUrl(preference.getContentUrl())) {
                builder.setContentUrl(preference.getContentUrl());
            }
        }

        if (isAddNetworkExtras()) {
            Bundle extras = new Bundle();
            // The "npa" value of "1" asks Google's AdMob adapter for non-personalized ads when no
            // consent was given.
            extras.putString("npa", "1");

            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder;
    }
}
