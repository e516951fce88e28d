/*
 * Mediation adapter that serves banner, interstitial, rewarded video, native and in-feed ads from
 * the Smart AdServer SDK through the MNGAdsAdapter base class. The constructor reads the site,
 * page and format ids from the parameter map and configures the shared SDK once. Each create
 * method checks those ids, builds an ad placement, attaches a listener, starts the base class
 * timeout timer and starts the load. Listener callbacks then translate SDK events into the base
 * class notifications. The manager or view from the last request stays in a field so later show,
 * readiness, native view binding and releaseMemory calls can reach it.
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

import com.mngads.MNGAdsAdapter;
import com.mngads.MNGNativeObject;
import com.mngads.listener.MNGNativeObjectListener;
import com.mngads.models.MAdvertiseVideoReward;
import com.mngads.util.MAdvertiseInfeedFrame;
import com.mngads.util.MNGDebugLog;
import com.mngads.util.MNGFrame;
import com.mngads.util.MNGPreference;
import com.mngads.util.MNGUtils;
import com.mngads.views.MAdvertiseNativeContainer;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import java.net.URL;
import java.util.HashMap;

public class BlueStackSASAdapter extends MNGAdsAdapter{
    // Variables

    private static final String TAG = "BlueStackSASAdapter";
    /**
     * Banner view from the latest createBanner call, kept so releaseMemory can destroy it.
     */
    private SASBannerView mSasBanner;
    /**
     * Interstitial manager from the latest createInterstitial; displayInterstitial and
     * isInterstitialReady read it, and they return false while it is null.
     */
    private SASInterstitialManager mInterstitialManager;
    /**
     * Rewarded video manager from the latest createRewardedVideo; readiness and show checks are
     * false until it is set.
     */
    private SASRewardedVideoManager mRewardedVideoManager;
    /**
     * Native ad manager that owns the pending native request; it is kept only so releaseMemory can
     * destroy it.
     */
    private SASNativeAdManager mNativeAdManager;
    /**
     * Loaded native element, stored on load so the view binding callbacks (icon, media, click
     * registration) can reach it after the load callback has returned.
     */
    private SASNativeAdElement mSasNativeElement;
    /**
     * Separate banner view for in-feed placements, so an in-feed load does not replace mSasBanner.
     */
    private SASBannerView mSasInfeed;
    // SDK Params
    private int mSiteId;
    /**
     * Page id stays a string; invalidParams rejects it when it is null or empty.
     */
    private String mPageId;
    /**
     * Format id is a long, unlike the int site id, because that is the type the SASAdPlacement
     * constructor takes.
     */
    private long mFormatId;

    // Native Params
    private MNGNativeObject mMNGNativeObject;

    /**
     * Order matters: initKeys must fill the ids before initSDK, because the SDK is configured with
     * mSiteId.
     */
    public BlueStackSASAdapter(HashMap<String, String> parameter, Context context, Handler handler,
            int timeOut) {
        super(parameter, context, handler, timeOut);
        initKeys();
        initSDK(context);
    }

    /**
     * Copies the ids out of the inherited mParameters map. invalidParams treats a value of -1 as
     * missing, and it also rejects a missing or empty page id.
     */
    private void initKeys() {
        mSiteId = MNGUtils.stringToInt(mParameters.get("siteId"));
        mFormatId = MNGUtils.stringToLong(mParameters.get("formatId"));
        mPageId = mParameters.get("pageId");
    }

    /**
     * A ConfigurationException is swallowed here. The adapter still gets built, and every create
     * method then checks isConfigured through invalidParams and returns false.
     */
    private void initSDK(Context context) {
        try {
            com.smartadserver.android.library.util.SASConfiguration.getSharedInstance()
                    .configure(context, mSiteId);
        } catch (com.smartadserver.android.library.coresdkdisplay.util.SCSConfiguration.ConfigurationException ignored) {

        }
    }

    /**
     * Pulls the value after "semantic=" up to the next semicolon, or to the end of the keyword.
     * For example, "k=v;semantic=abc;z=1" gives "abc;z=1" after the first cut and "abc" after the
     * second. Callers only call this after checking that the keyword contains "semantic=", so
     * indexOf never returns -1 here.
     */
    private String getSemanticTag(MNGPreference mngPreference) {
        String temp;
        int index = mngPreference.getKeyword().indexOf("semantic=");
        temp = mngPreference.getKeyword().substring(index + 9);
        if (temp != null && temp.contains(";")) {
            index = temp.indexOf(";");
            temp = temp.substring(0, index);
        }
        return temp;
    }

    @Override
    public boolean createBanner(MNGFrame mngFrame, MNGPreference mngPreference) {
        if (invalidParams()) {
            return false;
        }
        try {
            com.smartadserver.android.library.model.SASAdPlacement adPlacement
                    = new com.smartadserver.android.library.model.SASAdPlacement(mSiteId, mPageId,
                    mFormatId, mngPreference.getKeyword());
            if (mngPreference.getKeyword() != null
                    && mngPreference.getKeyword().contains("semantic=")) {
                // The semantic tag is passed to the SDK as the page content URL.
                adPlacement.setContentUrl(new URL(getSemanticTag(mngPreference)));
            }
            mSasBanner = new com.smartadserver.android.library.ui.SASBannerView(mContext);
            // The listener is attached before loadAd so that no early load or fail callback is
            // missed.
            mSasBanner.setBannerListener(getBannerListener());
            // Starts the inherited timeout before the request, so a load that never calls back is
            // still ended after mTimeOut.
            scheduleTimer(mTimeOut);
            mSasBanner.loadAd(adPlacement);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps SDK banner events to bannerDidLoad, bannerDidFail and onAdClicked. Collapse, expand,
     * close, resize and video events are received but not forwarded.
     */
    private SASBannerView.BannerListener getBannerListener() {
        return new SASBannerView.BannerListener() {
            @Override
            public void onBannerAdLoaded(SASBannerView sasBannerView,
                    SASAdElement sasAdElement) {
                MNGDebugLog.d(TAG,
                        "Banner Did Load From Smart: " + sasAdElement.getAdResponseString());
                // The height comes from getPreferredHeight in dp. It is turned into pixels only
                // for the layout params, while bannerDidLoad still receives the dp value.
                int bannerHeight = getPreferredHeight(sasAdElement);
                sasBannerView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) MNGUtils.convertDpToPixel(bannerHeight, mContext)));
                bannerDidLoad(sasBannerView, bannerHeight);
            }

            @Override
            public void onBannerAdFailedToLoad(SASBannerView sasBannerView,
                    Exception e) {
                MNGDebugLog.d(TAG,
                        "Banner Did Fail From Smart: " + e.getMessage());
                bannerDidFail(e);
            }

            @Override
            public void onBannerAdClicked(SASBannerView sasBannerView) {
                onAdClicked();
            }

            @Override
            public void onBannerAdCollapsed(SASBannerView sasBannerView) {
            }

            @Override
            public void onBannerAdExpanded(SASBannerView sasBannerView) {
            }

            @Override
            public void onBannerAdClosed(SASBannerView sasBannerView) {
            }

            @Override
            public void onBannerAdResized(SASBannerView sasBannerView) {
            }

            @Override
            public void onBannerAdVideoEvent(SASBannerView sasBannerView, int i) {

            }
        };
    }

    /**
     * Same placement setup as createBanner. The back-pressed flag is not used here; the
     * interstitial only becomes showable later, through onInterstitialAdLoaded.
     */
    @Override
    public boolean createInterstitial(MNGPreference mngPreference, boolean isBackPressedEnabled) {
        if (invalidParams()) {
            return false;
        }
        try {
            com.smartadserver.android.library.model.SASAdPlacement adPlacement
                    = new com.smartadserver.android.library.model.SASAdPlacement(mSiteId, mPageId,
                    mFormatId, mngPreference.getKeyword());
            if (mngPreference.getKeyword() != null
                    && mngPreference.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(getSemanticTag(mngPreference)));
            }
            mInterstitialManager = new SASInterstitialManager(mContext, adPlacement);
            mInterstitialManager.setInterstitialListener(getInterstitialListener());
            scheduleTimer(mTimeOut);
            mInterstitialManager.loadAd();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both load failure and show failure go to interstitialDidFail, so the base class sees a
     * single failure path for either one.
     */
    private SASInterstitialManager.InterstitialListener getInterstitialListener() {
        return new SASInterstitialManager.InterstitialListener() {
            @Override
            public void onInterstitialAdClicked(
                    SASInterstitialManager sasInterstitialManager) {
                onAdClicked();
            }

            @Override
            public void onInterstitialAdLoaded(
                    SASInterstitialManager sasInterstitialManager, SASAdElement sasAdElement) {
                MNGDebugLog
                        .d(TAG,
                                "Interstitial Did Load From Smart: " + sasAdElement
                                        .getAdResponseString());
                interstitialDidLoad();
            }

            @Override
            public void onInterstitialAdFailedToLoad(
                    SASInterstitialManager sasInterstitialManager, Exception e) {
                MNGDebugLog.d(TAG,
                        "Interstitial Did Fail From Smart: " + e.getMessage());
                interstitialDidFail(e);
            }

            @Override
            public void onInterstitialAdShown(
                    SASInterstitialManager sasInterstitialManager) {
                interstitialDidShown();
            }

            @Override
            public void onInterstitialAdVideoEvent(
                    SASInterstitialManager sasInterstitialManager, int i) {
            }

            @Override
            public void onInterstitialAdFailedToShow(
                    SASInterstitialManager sasInterstitialManager, Exception e) {
                interstitialDidFail(e);
            }

            @Override
            public void onInterstitialAdDismissed(
                    SASInterstitialManager sasInterstitialManager) {
                interstitialDisappear();
            }
        };
    }

    /**
     * Goes through isInterstitialReady, so show is only called on a non-null manager that the SDK
     * reports as showable.
     */
    @Override
    public boolean displayInterstitial() {
        if (isInterstitialReady()) {
            mInterstitialManager.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        return mInterstitialManager != null && mInterstitialManager.isShowable();
    }

    /**
     * Same placement and timer sequence as the other formats. Success is reported later through
     * rewardedVideoLoaded or rewardedVideoError.
     */
    @Override
    public boolean createRewardedVideo(MNGPreference mngPreference) {
        if (invalidParams()) {
            return false;
        }
        try {
            com.smartadserver.android.library.model.SASAdPlacement adPlacement
                    = new com.smartadserver.android.library.model.SASAdPlacement(mSiteId, mPageId,
                    mFormatId, mngPreference.getKeyword());
            if (mngPreference.getKeyword() != null
                    && mngPreference.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(getSemanticTag(mngPreference)));
            }
            mRewardedVideoManager = new SASRewardedVideoManager(mContext, adPlacement);
            mRewardedVideoManager.setRewardedVideoListener(getRewardedVideoListener());
            scheduleTimer(mTimeOut);
            mRewardedVideoManager.loadRewardedVideo();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Forwards the rewarded video lifecycle (load, fail, shown, click, close) to the matching base
     * class calls. Video events and end card display are ignored.
     */
    private SASRewardedVideoManager.RewardedVideoListener getRewardedVideoListener() {
        return new SASRewardedVideoManager.RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded(
                    SASRewardedVideoManager sasRewardedVideoManager,
                    SASAdElement sasAdElement) {
                MNGDebugLog
                        .d(TAG,
                                "Rewarded video Did Load From Smart: " + sasAdElement
                                        .getAdResponseString());
                rewardedVideoLoaded();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(
                    SASRewardedVideoManager sasRewardedVideoManager, Exception e) {
                MNGDebugLog.d(TAG,
                        "Rewarded video Did Fail From Smart: " + e.getMessage());
                rewardedVideoError(e);
            }

            @Override
            public void onRewardedVideoAdShown(
                    SASRewardedVideoManager sasRewardedVideoManager) {
                rewardedVideoAppeared();
            }

            @Override
            public void onRewardedVideoAdFailedToShow(
                    SASRewardedVideoManager sasRewardedVideoManager, Exception e) {
                rewardedVideoError(e);
            }

            @Override
            public void onRewardedVideoAdClicked(
                    SASRewardedVideoManager sasRewardedVideoManager) {
                rewardedVideoClicked();
            }

            @Override
            public void onRewardedVideoAdClosed(
                    SASRewardedVideoManager sasRewardedVideoManager) {
                rewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoEvent(
                    SASRewardedVideoManager sasRewardedVideoManager, int i) {
            }

            @Override
            public void onRewardReceived(
                    SASRewardedVideoManager sasRewardedVideoManager, SASReward sasReward) {
                // Carries the SDK reward currency and amount into the mediation reward object
                // before reporting it as earned.
                MAdvertiseVideoReward reward = new MAdvertiseVideoReward(sasReward.getCurrency(),
                        sasReward.getAmount());
                rewardedVideoEarned(reward);
            }

            @Override
            public void onRewardedVideoEndCardDisplayed(
                    SASRewardedVideoManager sasRewardedVideoManager,
                    ViewGroup viewGroup) {
            }
        };
    }

    @Override
    public boolean isRewardedVideoReady() {
        if (mRewardedVideoManager != null) {
            return mRewardedVideoManager.hasRewardedVideo();
        }
        return false;
    }

    /**
     * Only shows when the manager exists and hasRewardedVideo is true; otherwise it returns false
     * without calling the SDK.
     */
    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady()) {
            mRewardedVideoManager.showRewardedVideo();
            return true;
        }
        return false;
    }

    /**
     * The isInfeed flag is not read. The native result arrives through getNativeListener, which
     * builds the MNGNativeObject handed to nativeObjectDidLoad.
     */
    @Override
    public boolean createNative(MNGPreference mngPreference, boolean isInfeed) {
        if (invalidParams()) {
            return false;
        }
        try {
            com.smartadserver.android.library.model.SASAdPlacement adPlacement
                    = new com.smartadserver.android.library.model.SASAdPlacement(mSiteId, mPageId,
                    mFormatId, mngPreference.getKeyword());
            if (mngPreference.getKeyword() != null
                    && mngPreference.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(getSemanticTag(mngPreference)));
            }
            mNativeAdManager = new SASNativeAdManager(mContext, adPlacement);
            mNativeAdManager.setNativeAdListener(getNativeListener());
            scheduleTimer(mTimeOut);
            mNativeAdManager.loadNativeAd();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * On load, the adapter installs its own click handler, stores the element for later view
     * binding, and only then builds and reports the native object.
     */
    private SASNativeAdManager.NativeAdListener getNativeListener() {
        return new SASNativeAdManager.NativeAdListener() {
            @Override
            public void onNativeAdLoaded(
                    SASNativeAdElement sasNativeAdElement) {
                MNGDebugLog.d(TAG,
                        "Native Ad Did Load From Smart: " + sasNativeAdElement
                                .getAdResponseString());
                // Returning true tells the SDK the click is handled. The adapter reports the click
                // and opens the URL itself.
                sasNativeAdElement.setClickHandler(new SASNativeAdElement.ClickHandler() {
                    @Override
                    public boolean handleClick(String url,
                            SASNativeAdElement adElement) {
                        onAdClicked();
                        openClickUrl(url);
                        return true;
                    }
                });
                // Must be set before nativeObjectDidLoad, because the host may bind views right
                // away and the binding helpers read mSasNativeElement.
                mSasNativeElement = sasNativeAdElement;
                nativeObjectDidLoad(buildNativeObject(sasNativeAdElement, mContext));
            }

            @Override
            public void onNativeAdFailedToLoad(Exception e) {
                MNGDebugLog.d(TAG,
                        "Native Ad Did Fail From Smart: " + e.getMessage());
                nativeObjectDidFail(e);
            }
        };
    }

    /**
     * Opens the click URL in whatever app handles ACTION_VIEW for it. Android requires
     * FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is not an Activity.
     */
    private void openClickUrl(String url) {
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Chooses the banner height in dp: portrait height first, then landscape height, then the
     * inherited mPreferredHeightDP. For example, portrait 0 and landscape 90 gives 90, and both 0
     * falls back to the default.
     */
    private int getPreferredHeight(SASAdElement sasAdElement) {
        if (sasAdElement.getPortraitHeight() != 0) {
            return sasAdElement.getPortraitHeight();
        } else if (sasAdElement.getLandscapeHeight() != 0) {
            return sasAdElement.getLandscapeHeight();
        } else {
            return mPreferredHeightDP;
        }
    }

    /**
     * Shared guard for every create method. It returns true when the SDK is not configured, when
     * either numeric id is -1, or when the page id is null or empty, and it logs an error in those
     * cases.
     */
    private boolean invalidParams() {

        if (!com.smartadserver.android.library.util.SASConfiguration.getSharedInstance()
                .isConfigured() || mFormatId == -1 || mSiteId == -1 || mPageId == null || mPageId
                .isEmpty()) {
            MNGDebugLog.e(TAG,
                    "Verify your Smart Ids");
            return true;
        }

        return false;
    }

    /*Native object*/
    private MNGNativeObject buildNativeObject(SASNativeAdElement sasNativeAdElement,
            Context context) {
        // Uses the same lock as releaseMemory, so the native object is not built while another
        // thread is clearing mMNGNativeObject.
        synchronized (this) {
            mMNGNativeObject = new MNGNativeObject(context, getNativeObjectListener());
            // A null element still yields an empty object that has its listener but no content.
            if (sasNativeAdElement != null) {
                if (sasNativeAdElement.getTitle() != null) {
                    mMNGNativeObject.setTitle(sasNativeAdElement.getTitle());
                }
                if (sasNativeAdElement.getBody() != null) {
                    mMNGNativeObject.setBody(sasNativeAdElement.getBody());
                }
                if (sasNativeAdElement.getSubtitle() != null) {
                    mMNGNativeObject.setSocialContext(sasNativeAdElement.getSubtitle());
                }
                if (sasNativeAdElement.getCalltoAction() != null) {
                    mMNGNativeObject.setCallToAction(sasNativeAdElement.getCalltoAction());
                }
                if (sasNativeAdElement.getIcon() != null) {
                    mMNGNativeObject.setAdIconUrl(sasNativeAdElement.getIcon().getUrl());
                }
                if (sasNativeAdElement.getCoverImage() != null) {
                    mMNGNativeObject.setAdCoverImageUrl(sasNativeAdElement.getCoverImage().getUrl());
                }
                // The rating and the badge are always set, unlike the text and image fields, which
                // are copied only when present.
                mMNGNativeObject.setStarRating(sasNativeAdElement.getRating());
                mMNGNativeObject.setBadge(
                        MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)));
            }

            return mMNGNativeObject;
        }
    }

    /**
     * When the host binds its views, the listener runs four steps in order: fill the icon, fill
     * the media area, register the clickable view with the SDK, then reset the ad container.
     */
    private MNGNativeObjectListener getNativeObjectListener() {
        return new MNGNativeObjectListener() {
            @Override
            public void registerViewForInteraction(MAdvertiseNativeContainer container,
                    ViewGroup mediaView, ImageView imageView, View clickableView) {
                displayIcon(imageView);
                displayMedia(mediaView);
                registerView(clickableView);
                intAdChoiceView(container);
            }
        };
    }

    private void intAdChoiceView(MAdvertiseNativeContainer container) {
        if (container != null) {
            container.resetContainer();
        }
    }

    /**
     * Registering the view hands click tracking to the SDK. Those clicks come back through the
     * click handler set in onNativeAdLoaded.
     */
    private void registerView(View clickableView) {
        if (clickableView != null && mSasNativeElement != null) {
            mSasNativeElement.registerView(clickableView);
        }
    }

    /**
     * Prefers the SDK media view when the element has a media element. Otherwise it falls back to
     * the cover image drawn by the native object, and it does nothing when no element has loaded
     * yet.
     */
    private void displayMedia(ViewGroup mediaView) {
        if (mSasNativeElement != null) {
            if (mSasNativeElement.getMediaElement() != null && mediaView != null) {
                com.smartadserver.android.library.ui.SASNativeAdMediaView adMediaView
                        = new com.smartadserver.android.library.ui.SASNativeAdMediaView(mContext);
                adMediaView.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                adMediaView.setNativeAdElement(mSasNativeElement);
                // The media view is added to the host container with full width and a height that
                // wraps its content.
                mediaView.addView(adMediaView);
            } else if (mMNGNativeObject != null && mediaView != null) {
                mMNGNativeObject.displayCover(mediaView);
            }
        }
    }

    /**
     * Shows the SDK icon URL when one exists. Otherwise it asks the native object for its empty
     * icon display, so the ImageView is still handled.
     */
    private void displayIcon(ImageView imageView) {
        if (imageView != null && mMNGNativeObject != null) {
            if (mSasNativeElement != null && mSasNativeElement.getIcon() != null
                    && mSasNativeElement.getIcon().getUrl() != null) {
                mMNGNativeObject
                        .displayIcon(imageView, mSasNativeElement.getIcon().getUrl());
            } else {
                mMNGNativeObject.displayIconEmpty(imageView);
            }
        }
    }

    /**
     * Switches SDK logging on or off together with the base class debug flag.
     */
    @Override
    protected void setDebugMode(boolean debug) {
        super.setDebugMode(debug);
        com.smartadserver.android.library.util.SASConfiguration.getSharedInstance()
                .setLoggingEnabled(debug);
    }

    @Override
    public boolean createInfeed(MAdvertiseInfeedFrame mngFrame, MNGPreference mngPreference) {
        if (invalidParams()) {
            return false;
        }
        try {
            com.smartadserver.android.library.model.SASAdPlacement adPlacement
                    = new com.smartadserver.android.library.model.SASAdPlacement(mSiteId,
                    mPageId, mFormatId, mngPreference.getKeyword());
            if (mngPreference.getKeyword() != null
                    && mngPreference.getKeyword().contains("semantic=")) {
                adPlacement.setContentUrl(new URL(getSemanticTag(mngPreference)));
            }
            mSasInfeed = new SASBannerView(mContext);
            mSasInfeed.setBannerListener(getInfeedListener());
            scheduleTimer(mTimeOut);
            mSasInfeed.loadAd(adPlacement);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same height logic as the banner listener. It reports through the in-feed callbacks and
     * forwards clicks through onAdClicked.
     */
    private SASBannerView.BannerListener getInfeedListener() {
        return new SASBannerView.BannerListener() {
            @Override
            public void onBannerAdLoaded(SASBannerView sasBannerView,
                    SASAdElement sasAdElement) {
                MNGDebugLog
                        .d(TAG,
                                "Infeed Did Load From Smart: " + sasAdElement.getAdResponseString());
                int infeedHeight = getPreferredHeight(sasAdElement);
                sasBannerView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) MNGUtils.convertDpToPixel(infeedHeight, mContext)));
                infeedDidLoad(sasBannerView, infeedHeight);
            }

            @Override
            public void onBannerAdFailedToLoad(SASBannerView sasBannerView,
                    Exception e) {
                MNGDebugLog.d(TAG,
                        "Infeed Did Fail From Smart: " + e.getMessage());
                infeedDidFail(e);
            }

            @Override
            public void onBannerAdClicked(SASBannerView sasBannerView) {
                onAdClicked();
            }

            @Override
            public void onBannerAdCollapsed(SASBannerView sasBannerView) {
            }

            @Override
            public void onBannerAdExpanded(SASBannerView sasBannerView) {
            }

            @Override
            public void onBannerAdClosed(SASBannerView sasBannerView) {
            }

            @Override
            public void onBannerAdResized(SASBannerView sasBannerView) {
            }

            @Override
            public void onBannerAdVideoEvent(SASBannerView sasBannerView, int i) {
            }
        };
    }

    /**
     * Checks the stored managers and views in a fixed order: interstitial, rewarded video, banner,
     * in-feed, then native. It destroys the first one it finds and clears its field, then lets the
     * base class release its own state, all while holding the lock that buildNativeObject also
     * uses.
     */
    @Override
    public void releaseMemory() {
        synchronized (this) {
            if (mInterstitialManager != null) {
                mInterstitialManager.onDestroy();
                mInterstitialManager = null;
            } else if (mRewardedVideoManager != null) {
                mRewardedVideoManager.onDestroy();
                mRewardedVideoManager = null;
            } else if (mSasBanner != null) {
                mSasBanner.onDestroy();
                mSasBanner = null;
            } else if (mSasInfeed != null) {
                mSasInfeed.onDestroy();
                mSasInfeed = null;
            } else if (mNativeAdManager != null) {
                mNativeAdManager.onDestroy();
                mNativeAdManager = null;
                // The built native object is dropped together with its manager, so the view
                // binding helpers that read it skip any work once it is null.
                if (mMNGNativeObject != null) {
                    mMNGNativeObject = null;
                }
            }
            super.releaseMemory();
        }
    }
}
