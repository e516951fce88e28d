/*
 * Connects one SDK ad object at a time (banner, infeed, interstitial, native, rewarded video or
 * thumbnail) to the AdsAdapter notification methods. Each create method checks the placement id
 * read from parameter "s", builds the SDK object, registers a listener, applies targeting from the
 * Preference, starts the base-class timer and then calls loadAd. SDK callbacks come back here and
 * are turned into base-class calls such as bannerDidLoad or interstitialDidFail. If a PerfListener
 * was given and the loaded response carries a bidding response, that raw response goes to the
 * PerfListener instead of the normal load notification. A loaded native ad becomes a NativeObject
 * that registerViewForInteraction later binds to host views. The cross-platform native paths run
 * only when the default shared preferences contain the key "IsCrossPlatformNativeAd".
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import android.preference.PreferenceManager;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.NativeObject;
import com.zalnelia.bluestack.error.AdExpiredError;
import com.zalnelia.bluestack.listener.NativeAdViewProvider;
import com.zalnelia.bluestack.listener.NativeObjectListener;
import com.zalnelia.bluestack.listener.PerfListener;
import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.nativead.NativeAdImpressionListener;
import com.zalnelia.bluestack.nativead.NativeAdEventListener;
import com.zalnelia.bluestack.sdk.listener.NativeAdListener;
import com.zalnelia.bluestack.sdk.perf.banner.AdView;
import com.zalnelia.bluestack.sdk.perf.infeed.InfeedAd;
import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAdController;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.listener.InfeedListener;
import com.zalnelia.bluestack.sdk.perf.listener.InterstitialAdListener;
import com.zalnelia.bluestack.sdk.perf.nativead.AdChoiceView;
import com.zalnelia.bluestack.sdk.perf.nativead.NativeAd;
import com.zalnelia.bluestack.sdk.perf.nativead.NativeMedia;
import com.zalnelia.bluestack.sdk.perf.nativead.PerfNativeAd;
import com.zalnelia.bluestack.sdk.perf.rewardedvideo.RewardedVideoAd2;
import com.zalnelia.bluestack.sdk.perf.thumbnail.ThumbnailAdView;
import com.zalnelia.bluestack.sdk.perf.util.AdSize;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.zalnelia.bluestack.views.NativeContainer;

import java.util.HashMap;
import java.util.Map;

public class PerfAdapter extends AdsAdapter implements AdListener, InterstitialAdListener, NativeAdListener, NativeObjectListener, NativeAdViewProvider, InfeedListener, NativeAdEventListener {

    private static final String TAG = "PerfAdapter";
    /**
     * Placement id from parameter "s", read in both constructors after super has filled
     * mParameters; if it is null or empty, every create method returns false before building
     * anything.
     */
    private String mAdId;
    private AdView mBanner;
    private InfeedAd mInfeedView;
    private InterstitialAdController mInterstitial;
    private PerfNativeAd mNativeAd;
    private ThumbnailAdView mThumbnailAd;
    private RewardedVideoAd2 mRewardedVideoAd;
    private NativeObject mNativeObject;
    /**
     * Set to true only by the thumbnail listener's onAdLoaded and never reset in this class.
     * isThumbnailReady returns it, and showThumbnail passes it to the overlay.
     */
    private boolean mBluestackThumbnailAdLoad;
    /**
     * Optional. When it is null, every load callback takes the normal base-class path and no
     * bidding response is forwarded.
     */
    private PerfListener mPerfListener;

    public PerfAdapter(HashMap<String, String> map, Context context, Handler handler, int timeout) {
        super(map, context, handler, timeout);
        mAdId = mParameters.get("s");
    }

    /**
     * Same as the other constructor, but it also keeps a PerfListener so that bidding responses
     * can be handed to it on load.
     */
    public PerfAdapter(HashMap<String, String> map, Context context, Handler handler, int timeout, PerfListener perfListener) {

        super(map, context, handler, timeout);
        mPerfListener = perfListener;
        mAdId = mParameters.get("s");
    }

    @Override
    protected void setDebugMode(boolean debug) {
        super.setDebugMode(debug);
        // Passes the same flag to the SDK's PerfUtils, so adapter and SDK logging are switched
        // together.
        PerfUtils.setDebugModeEnabled(debug);
    }

    @Override
    public boolean isThumbnailReady() {
        return mBluestackThumbnailAdLoad;
    }

    @Override
    public boolean hideThumbnail(Activity activity) {
        // Uses the view built by createThumbnail, so it assumes createThumbnail has already run on
        // this instance.
        return mThumbnailAd.detachFromActivity(activity);
    }

    @Override
    public boolean showThumbnail(Activity activity) {
        return mThumbnailAd.updateActivityOverlay(mBluestackThumbnailAdLoad, activity);
    }

    @Override
    public boolean createBanner(Frame adSize, Preference parameter) {
        if (!isValidId()) {
            return false;
        }
        // The requested frame is snapped to an SDK size. For example, a 320x60 frame gives the
        // height-50 banner, and its height becomes mPreferredHeightDP as the fallback height
        // reported on load.
        AdSize size = selectBannerSize(adSize);
        mPreferredHeightDP = size.getHeight();
        mBanner = new AdView(mContext, mAdId, size);
        // This adapter receives the banner callbacks, and onAdLoaded and onError pick the banner
        // branch through mAdsType.
        mBanner.setAdListener(this);
        // Targeting is applied after mBanner is assigned, because setPreferenceBanner writes into
        // mBanner.
        setPreferenceBanner(parameter);
        // The timeout is scheduled before loadAd, so it is already running when the load request
        // starts.
        scheduleTimer(mTimeOut);
        mBanner.loadAd();
        return true;
    }

    @Override
    public boolean createInfeed(InfeedFrame adSize, Preference parameter) {
        if (!isValidId()) {
            return false;
        }
        // The infeed view takes the frame's width and height as given, with no size snapping as
        // banners have, and the frame height is kept as the height reported on load.
        mInfeedView = new InfeedAd(mContext, mAdId, adSize.getWidth(), adSize.getHeight());
        mInfeedView.setInfeedListener(this);
        mPreferredHeightDP = adSize.getHeight();
        setPreferenceInfeed(parameter);
        scheduleTimer(mTimeOut);
        mInfeedView.loadAd();
        return true;
    }

    @Override
    public boolean createInterstitial(Preference parameter, boolean refreshEnabled) {
        if (!isValidId()) {
            return false;
        }

        InterstitialAdController interstitialAd = new InterstitialAdController(mContext, mAdId);

        // The controller is stored before load, because interstitialLoadDidType and
        // isInterstitialReady read mInterstitial once the callbacks arrive.
        mInterstitial = interstitialAd;
        interstitialAd.setListener(this);
        // The controller is passed in directly, while the other preference setters read their
        // field.
        setPreferenceInterstitial(parameter, interstitialAd);
        scheduleTimer(mTimeOut);
        interstitialAd.loadAd();
        return true;
    }

    @Override
    public boolean createNative(Preference parameter, boolean refreshEnabled) {
        if (!isValidId()) {
            return false;
        }

        PerfNativeAd perfNativeAd = new PerfNativeAd(mContext, mAdId);

        // Stored before loading, so that onAdLoaded(NativeAd) can read its ad response and the
        // view-binding methods can use it later.
        mNativeAd = perfNativeAd;
        perfNativeAd.setNativeAdListener(this);
        setPreferenceNative(parameter);
        scheduleTimer(mTimeOut);
        perfNativeAd.loadAd();
        return true;
    }

    @Override
    public boolean createRewardedVideo(Preference parameter) {
        if (!isValidId()) {
            return false;
        }

        mRewardedVideoAd = new RewardedVideoAd2(mContext, mAdId);
        // Rewarded callbacks go to an anonymous listener, not to this class's onAdLoaded and
        // onError, so mAdsType routing does not apply to them.
        mRewardedVideoAd.setListener(getRewardedAdListener());
        setPreferenceRewardedVideo(parameter);
        scheduleTimer(mTimeOut);
        mRewardedVideoAd.loadAd();
        return true;
    }

    @Override
    public boolean createThumbnail(Preference parameter, int thumbsize, int screenWidth, int screenHeight, int pads, int placement) {

        if (!isValidId()) {
            return false;
        }

        ThumbnailAdView thumbnailad = new ThumbnailAdView(mContext, mAdId, thumbsize, screenWidth, screenHeight, pads, placement);
        // Stored before setThumbnailAdListener and the preference step, because
        // setPreferenceThumbnail writes into mThumbnailAd.
        mThumbnailAd = thumbnailad;
        thumbnailad.setThumbnailAdListener(getThumbnailAdListener());
        setPreferenceThumbnail(parameter);
        scheduleTimer(mTimeOut);
        // Load with an explicit size only when both dimensions are given
        if (thumbsize != 0 && screenWidth != 0) {
            // Only thumbsize and screenWidth reach loadAdWithSize; screenHeight, pads and
            // placement go only to the constructor. For example, thumbsize 0 falls through to
            // plain loadAd.
            thumbnailad.loadAdWithSize(thumbsize, screenWidth);
        } else {
            thumbnailad.loadAd();
        }

        return true;
    }

    @Override
    public boolean isInterstitialReady() {
        // Ready means a response has arrived. Expiry is not checked here but in
        // displayInterstitial.
        return mInterstitial != null && mInterstitial.hasAdResponse();
    }


    @Override
    public boolean isRewardedVideoReady() {
        return mRewardedVideoAd != null && mRewardedVideoAd.isReady();
    }

    @Override
    public void releaseMemory() {
        // The else-if chain destroys at most one ad object, the first non-null one in this order,
        // and clears its field.
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        } else if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        } else if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
            // The NativeObject built from the native ad is destroyed together with it.
            if (mNativeObject != null) {
                mNativeObject.destroy();
                mNativeObject = null;
            }
        } else if (mInfeedView != null) {
            mInfeedView.destroy();
            mInfeedView = null;
        } else if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        } else if (mThumbnailAd != null) {
            mThumbnailAd.destroy();
            mThumbnailAd = null;
        }
        // The base-class release runs in every case, even when no ad object was set.
        super.releaseMemory();
    }


    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady()) {
            mRewardedVideoAd.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean displayInterstitial() {
        // Returns true once a response exists, whether the ad is shown or expiry is reported
        // through interstitialDidFail. It returns false only when nothing is loaded.
        if (mInterstitial != null && isInterstitialReady()) {
            if (mInterstitial.isAdExpired()) {
                // An expired ad is not shown. The failure goes straight to the interstitial
                // listener as an AdExpiredError.
                mInterstitialListener.interstitialDidFail(new AdExpiredError("Interstitial ad gets expired"));
            } else
                mInterstitial.show();
            return true;
        }
        return false;
    }


    @Override
    public void onAdLoaded(Ad ad) {
        // This callback serves banner and interstitial, which share this class as AdListener.
        // Native, infeed, rewarded and thumbnail loads come through other callbacks, and any other
        // mAdsType is ignored here.
        switch (mAdsType) {
            case AdsTypeBanner:
                banneLoadDidType();
                break;
            case AdsTypeInterstitial:
                interstitialLoadDidType();
                break;
        }
    }

    /**
     * Left empty, as are the two shown callbacks after it. The thumbnail listener gives its own
     * versions of these.
     */
    @Override
    public void notfiyAdCompleted(Ad ad) {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdShownVpaid() {

    }

    @Override
    public void onError(Ad ad, Exception e) {
        // Errors are routed by mAdsType. For any other type, including infeed, which has its own
        // error callbacks, nothing is reported from this method.
        switch (mAdsType) {
            case AdsTypeBanner:
                DebugLog.d(TAG, "Banner Did Fail From Perf: " + e.getMessage());
                bannerDidFail(e);
                break;

            case AdsTypeInterstitial:
                DebugLog.d(TAG, "Interstitial Did Fail From Perf: " + e.getMessage());
                interstitialDidFail(e);
                break;

            case AdsTypeNative:
                DebugLog.d(TAG, "NativeAd Did Fail From Perf: " + e.getMessage());
                nativeObjectDidFail(e);
                break;
        }
    }

    @Override
    public void onInfeedLoaded(Ad ad) {
        DebugLog.d(TAG, "Infeed Did Load From Perf.");
        if (mPerfListener != null) {
            // With a PerfListener and a bidding response, only the raw response is forwarded and
            // infeedDidLoad is not called. Without a PerfListener, the view is always reported as
            // loaded.
            if (mInfeedView.getAdResponse().getBiddingResponse() != null)
                mPerfListener.infeedAdResponse(mInfeedView.getAdResponse());
            else {
                infeedDidLoad(mInfeedView, mPreferredHeightDP);
            }
        } else {
            infeedDidLoad(mInfeedView, mPreferredHeightDP);
        }
    }

    @Override
    public void onInfeedError(Ad ad, Exception e) {
        // Both infeed error callbacks report the same way through infeedDidFail.
        infeedDidFail(e);
    }

    @Override
    public void onInfeedFailed(Ad ad, Exception e) {
        infeedDidFail(e);
    }

    @Override
    public void onInfeedClicked(Ad ad) {
        // Clicks from infeed, banner, interstitial, native and thumbnail all end in the base-class
        // onAdClicked.
        onAdClicked();
    }

    @Override
    public void onAdClicked(Ad ad) {
        onAdClicked();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        interstitialDidShown();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        interstitialDisappear();
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        DebugLog.d(TAG, "NativeAd Did Load From Perf.");
        if (mPerfListener != null) {
            // The bidding check reads the response from mNativeAd, while the normal path builds
            // the NativeObject from the ad passed to the callback.
            if (mNativeAd.getAdResponse().getBiddingResponse() != null)
                mPerfListener.nativeAdResponse(mNativeAd.getAdResponse());
            else
                nativeDidLoadData(ad);
        } else nativeDidLoadData(ad);


    }

    @Override
    public void onError(NativeAd ad, Exception e) {
        nativeObjectDidFail(e);
    }

    @Override
    public void onAdClicked(NativeAd ad) {
        onAdClicked();
    }

    @Override
    public View mediaView() {
        // Without the cross-platform preference key no media view is made. Only the key's presence
        // is checked, not its value.
        if (!PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            DebugLog.d(TAG, "NativeAd is not cross platform");
            return null;
        }

        if (mContext == null || mNativeAd == null) {
            DebugLog.d(TAG, "Context or NativeAd or both null");
            return null;
        } else {
            // Each call builds a new NativeMedia that fills its parent and attaches it to the
            // native ad, replacing any media view attached before.
            NativeMedia mediaView = new NativeMedia(mContext);
            mediaView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mNativeAd.setMediaView(mediaView);

            return mediaView;
        }

    }

    @Override
    public void performClick(Bundle bundle) {
        // Clicks are triggered here only on the cross-platform path; the Bundle itself is not
        // read.
        if (mNativeAd != null && PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            mNativeAd.doClickAction(true);
        }
    }

    @Override
    public void registerViewForInteraction(NativeContainer adContainer, ViewGroup mediaGroup, ImageView iconView, View clickView) {
        // The order matters for the click and container steps: media is attached before the click
        // view is registered, and the container is reset and set up for viewability last, after
        // the other views are bound.
        displayIcon(iconView);
        displayMedia(mediaGroup);
        registerView(clickView);
        initAdContainer(adContainer);
    }

    private RewardedVideoListener getRewardedAdListener() {
        return new RewardedVideoListener() {
            @Override
            public void onRewardedVideoLoaded() {
                DebugLog.d(TAG, "RewardedVideo Did Load From Perf.");
                if (mPerfListener != null) {
                    // Rewarded video exposes its response through getResponse, while the other
                    // formats use getAdResponse. The bidding check follows the same rule as the
                    // other formats.
                    if (mRewardedVideoAd.getResponse().getBiddingResponse() != null)
                        mPerfListener.rewardedVideoAdResponse(mRewardedVideoAd.getResponse());
                    else
                        rewardedVideoLoaded();
                } else rewardedVideoLoaded();
            }

            @Override
            public void onRewardedVideoAppeared() {
                rewardedVideoAppeared();
            }

            @Override
            public void onRewardedVideoClicked() {
                rewardedVideoClicked();
            }

            @Override
            public void onUserRewardEarned(VideoReward videoReward) {
                rewardedVideoEarned(videoReward);
            }

            @Override
            public void onRewardedVideoClosed() {
                rewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoError(Exception exception) {
                rewardedVideoError(exception);
            }
        };
    }

    private AdListener getThumbnailAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The flag is set before thumbnailDidLoad, so isThumbnailReady already returns
                // true when the host is told.
                mBluestackThumbnailAdLoad = true;
                DebugLog.d(TAG, "ThumbnailAd Did Load From Perf.");
                thumbnailDidLoad();
            }

            @Override
            public void notfiyAdCompleted(Ad ad) {
                // For thumbnails, the SDK's completed callback is reported as the thumbnail being
                // closed.
                thumbnailDidClosed();
            }

            @Override
            public void onError(Ad ad, Exception e) {
                DebugLog.d(TAG, "ThumbnailAd Did Fail From Perf: " + e.getMessage());
                thumbnailDidFail(e);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Qualified with PerfAdapter.this so that the call reaches the adapter's
                // no-argument onAdClicked, not this listener's onAdClicked(Ad).
                PerfAdapter.this.onAdClicked();
            }

            @Override
            public void onAdShown() {
                thumbnailDidDisplayed();
            }

            @Override
            public void onAdShownVpaid() {

            }
        };
    }

    private Gender switchGender(Preference parameter) {

        // Only male and female map to an SDK Gender. Every other value returns null, and each
        // caller skips setGender on null.
        switch (parameter.getGender()) {

            case GenderMale:
                return Gender.MALE;
            case GenderFemale:
                return Gender.FEMALE;
            default:
                return null;

        }

    }

    private void registerView(View view) {
        // Nothing is registered until both the native ad and a click view exist.
        if (mNativeAd != null && view != null) {
            mNativeAd.registerViewForInteraction(view);
        }
    }

    private void displayIcon(ImageView iconView) {
        if (iconView != null && mNativeObject != null) {
            // With no icon URL, the icon view is still set through displayIconEmpty instead of
            // being left as it was.
            if (mNativeObject.getAdIconUrl() != null) {
                mNativeObject.displayIcon(iconView, mNativeObject.getAdIconUrl());
            } else {
                mNativeObject.displayIconEmpty(iconView);
            }
        }

    }

    private void displayMedia(ViewGroup sourceView) {
        if (mNativeAd != null && sourceView != null && mContext != null) {
            // Existing children are removed first, so repeated binding leaves a single media view
            // in the group.
            sourceView.removeAllViews();
            NativeMedia nativeMedia = new NativeMedia(mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            nativeMedia.setLayoutParams(params);
            mNativeAd.setMediaView(nativeMedia);
            sourceView.addView(nativeMedia);
        }
    }

    private void initAdContainer(NativeContainer adContainer) {
        if (adContainer != null) {
            // The container is reset even when no native ad is loaded, so stale content is cleared
            // in both cases.
            adContainer.resetContainer();

            if (mNativeAd != null) {
                mNativeAd.setupViewability(adContainer);
                if (mContext != null) {
                    // The AdChoice view is placed at the position stored by setPreferenceNative;
                    // if the SDK returns none, nothing is added.
                    AdChoiceView adChoice = mNativeAd.getAdChoiceView(mContext);

                    if (adChoice != null) {
                        adContainer.addAdChoice(adChoice, getAdChoicePosition());
                    }
                }
            }
        }
    }

    @Override
    public void setNativeAdImpressionListener(NativeAdImpressionListener nativeAdImpressionListener) {
        // The impression listener is handed to the SDK only on the cross-platform path; otherwise
        // the call does nothing.
        if (mNativeAd != null && PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            mNativeAd.setNativeAdImpressionListener(nativeAdImpressionListener);
        }
    }

    @Override
    public void recordImpression(Map<String, Object> extraData) {
        if (mNativeAd == null) {
            DebugLog.d(TAG, "Cannot start impression: NativeAd is null");
            return;
        }
        if (PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            // A missing or non-View tracking entry gives null, and null is still passed to the
            // SDK's impression call.
            View trackingView = extractTrackingView(extraData);

            mNativeAd.recordImpressionAndViewabilityForCrossPlatform(trackingView);

            // Viewability is set up on the tracking view only when one was found.
            if (trackingView != null) {
                mNativeAd.setupViewability(trackingView);
            }
        }
    }

    @Override
    public void recordImpression(Bundle extraData) {
        // The Bundle content is ignored. On the cross-platform path this only triggers the SDK's
        // impression action.
        if (mNativeAd != null && PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            mNativeAd.doImpressionAction();
        }
    }

    private View extractTrackingView(Map<String, Object> extraData) {
        View trackingView = null;

        // Expects a non-null map. A value under "NATIVE_AD_TRACKING_VIEW" that is not a View is
        // ignored, and null is returned.
        if (!extraData.isEmpty() && extraData.containsKey("NATIVE_AD_TRACKING_VIEW")) {
            Object object = extraData.get("NATIVE_AD_TRACKING_VIEW");
            if (object instanceof View) {
                trackingView = (View) object;
            }
        }

        return trackingView;
    }

    private void nativeDidLoadData(NativeAd nativeAd) {
        if (nativeAd != null) {
            // The NativeObject is stored before the load is reported, because the view-binding
            // methods read mNativeObject later.
            mNativeObject = buildNativeObject(nativeAd, mContext);
            nativeObjectDidLoad(mNativeObject);
        } else {
            // A null ad from the SDK is reported as a load failure instead of building an empty
            // NativeObject.
            nativeObjectDidFail(new Exception("Native Ad is NULL"));
        }

    }

    NativeObject buildNativeObject(NativeAd nativeAd, Context context) {
        // This adapter is passed twice, presumably for the two listener roles it implements.
        NativeObject nativeObject = new NativeObject(context, this, this);

        // Each text field is copied only when the SDK gives a value, so missing fields keep the
        // NativeObject defaults. The category becomes the social context and the description
        // becomes the body.
        if (nativeAd.getTitle() != null) {
            nativeObject.setTitle(nativeAd.getTitle());
        }

        if (nativeAd.getCategory() != null) {
            nativeObject.setSocialContext(nativeAd.getCategory());
        }

        if (nativeAd.getDescription() != null) {
            nativeObject.setBody(nativeAd.getDescription());
        }

        if (nativeAd.getIconURL() != null) {
            nativeObject.setAdIconUrl(nativeAd.getIconURL());
        }

        if (nativeAd.getCallToActionButtonText() != null) {
            nativeObject.setCallToAction(nativeAd.getCallToActionButtonText());
        }

        // Only the first screenshot URL becomes the cover image; an empty array leaves the cover
        // unset.
        if (nativeAd.getScreenshotURLs() != null && nativeAd.getScreenshotURLs().length > 0) {
            nativeObject.setAdCoverImageUrl(nativeAd.getScreenshotURLs()[0]);
        }

        // The badge and the star rating are always set, with no null check.
        nativeObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(context)));

        nativeObject.setStarRating(nativeAd.getAverageUserRating());

        return nativeObject;
    }

    private AdSize selectBannerSize(Frame size) {
        AdSize resultSize;

        // Heights below 90 pick the 50-high banner, 90 to 249 pick the 90-high one, and 250 or
        // more give a custom rectangle. For example, 300x250 yields a custom 300x250 rectangle,
        // while 320x120 yields the 90-high banner.
        if (size.getHeight() < 90) {
            resultSize = AdSize.getAdsHeight50Banner(size.getWidth());
        } else if (size.getHeight() < 250) {
            resultSize = AdSize.getAdsHeight90Banner(size.getWidth());
        } else {
            resultSize = AdSize.getAdsSizeCustomRectangle(size.getWidth(), size.getHeight());
        }

        return resultSize;
    }

    private void setPreferenceBanner(Preference parameter) {
        if (parameter != null) {
            // Banner targeting always includes age and gender. The interstitial, native, infeed
            // and rewarded setters skip them when getDecodeConsentStringTCFOnly returns true; the
            // thumbnail setter also always sends them.
            if (switchGender(parameter) != null)
                mBanner.setGender(switchGender(parameter));
            // An age of -1 means unset and is skipped. Other ages are sent as text, for example 25
            // becomes "25".
            if (parameter.getAge() != -1)
                mBanner.setAge(parameter.getAge() + "");
            if (parameter.getLocation() != null)
                mBanner.setLocation(parameter.getLocation());
            // Keywords are set only when they are non-null and non-empty; location is set whenever
            // it is non-null.
            if (parameter.getKeyword() != null && !parameter.getKeyword().isEmpty())
                mBanner.setKeyWords(parameter.getKeyword());
        }
    }

    private void setPreferenceInterstitial(Preference parameter, InterstitialAdController interstitialAd) {
        if (parameter != null) {
            // When UtilsCmp.getDecodeConsentStringTCFOnly returns true, age and gender are
            // withheld, while location and keywords are still applied.
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {
                if (parameter.getAge() != -1)
                    interstitialAd.setAge(parameter.getAge() + "");
                if (switchGender(parameter) != null)
                    interstitialAd.setGender(switchGender(parameter));
            }
            if (parameter.getLocation() != null)
                interstitialAd.setLocation(parameter.getLocation());
            if (parameter.getKeyword() != null && !parameter.getKeyword().isEmpty())
                interstitialAd.setKeyword(parameter.getKeyword());
        }
    }

    private void setPreferenceNative(Preference parameter) {
        if (parameter != null) {
            if (parameter.getKeyword() != null && !parameter.getKeyword().isEmpty())
                mNativeAd.setKeyWord(parameter.getKeyword());

            if (!UtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {

                if (switchGender(parameter) != null)
                    mNativeAd.setGender(switchGender(parameter));

                if (parameter.getAge() != -1)
                    mNativeAd.setAge(parameter.getAge() + "");
            }
            if (parameter.getLocation() != null)
                mNativeAd.setLocation(parameter.getLocation());
            // The AdChoice position is stored for initAdContainer, which later places the AdChoice
            // view there.
            setAdChoicePosition(parameter.getAdChoicePosition());
        }
    }

    private void setPreferenceInfeed(Preference parameter) {
        if (parameter != null) {
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(mContext)){
                if (parameter.getAge() != -1)
                    mInfeedView.setAge(parameter.getAge() + "");
                if (switchGender(parameter) != null)
                    mInfeedView.setGender(switchGender(parameter));
            }

            if (parameter.getLocation() != null)
                mInfeedView.setLocation(parameter.getLocation());
            if (parameter.getKeyword() != null && !parameter.getKeyword().isEmpty())
                mInfeedView.setKeyWords(parameter.getKeyword());
        }
    }

    private void setPreferenceThumbnail(Preference parameter) {
        if (parameter != null) {
            if (switchGender(parameter) != null)
                mThumbnailAd.setGender(switchGender(parameter));
            if (parameter.getAge() != -1)
                mThumbnailAd.setAge(parameter.getAge() + "");
            if (parameter.getLocation() != null)
                mThumbnailAd.setLocation(parameter.getLocation());
            if (parameter.getKeyword() != null && !parameter.getKeyword().isEmpty())
                mThumbnailAd.setKeyWords(parameter.getKeyword());
        }
    }

    private void setPreferenceRewardedVideo(Preference parameter) {
        if (parameter != null) {
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {
                if (switchGender(parameter) != null)
                    mRewardedVideoAd.setGender(switchGender(parameter));
                if (parameter.getAge() != -1)
                    mRewardedVideoAd.setAge(String.valueOf(parameter.getAge()));
            }
            if (parameter.getLocation() != null)
                mRewardedVideoAd.setLocation(parameter.getLocation());
            if (parameter.getKeyword() != null && !parameter.getKeyword().isEmpty())
                mRewardedVideoAd.setKeyword(parameter.getKeyword());
        }
    }

    private boolean isValidId() {
        // An empty or null id is logged as an error, and the caller returns false without starting
        // a timer or a load.
        if (mAdId == null || mAdId.equals("")) {
            DebugLog.e(TAG, "Verify your ids");
            return false;
        }
        return true;
    }

    private void banneLoadDidType() {
        if (mPerfListener != null) {
            // With a PerfListener and a bidding response, only the raw response is forwarded and
            // bannerDidLoad is not reached.
            if (mBanner.getAdResponse().getBiddingResponse() != null)
                mPerfListener.bannerAdResponse(mBanner.getAdResponse());
            else
                bannerLoadDid();
        } else
            bannerLoadDid();
    }

    private void bannerLoadDid() {
        DebugLog.d(TAG, "Banner Did Load From Perf.");
        // The height reported by the banner wins when it is positive. Otherwise the height from
        // selectBannerSize is used, for example 50 for a 60-high frame.
        if (mBanner.getPreferredHeight() > 0) {
            bannerDidLoad(mBanner, mBanner.getPreferredHeight());
        } else {
            bannerDidLoad(mBanner, mPreferredHeightDP);
        }
    }

    private void interstitialLoadDidType() {
        DebugLog.d(TAG, "Interstitial Did Load From Perf.");

        if (mPerfListener != null) {
            // Unlike the other formats, this checks both the controller and its response for null
            // before reading the bidding response. A missing response falls through to
            // interstitialDidLoad.
            if ((mInterstitial != null && mInterstitial.getAdResponse() != null)
                    && mInterstitial.getAdResponse().getBiddingResponse() != null)
                mPerfListener.interstitialAdResponse(mInterstitial.getAdResponse());
            else
                interstitialDidLoad();
        } else
            interstitialDidLoad();
    }
}
