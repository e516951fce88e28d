/*
 * Reports an Audience Network in-app bid to an FBANBListener and creates Audience Network ads for
 * the placement read from server parameters. The constructor reads placement_id, property_id and
 * timeoutms and prepares a main-looper timeout. Each create call arms that timeout and then at
 * once reports success with a bidder token from BidderTokenProvider, cancelling the timeout in the
 * same call. mAudienceNetworkActive lets only the first outcome reach the listener, which is then
 * dropped. The getters create banner, interstitial, rewarded and native ads for the placement. The
 * build methods wrap native ads in NativeObject instances whose view registration waits for the
 * NativeObject listener.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnelia.bluestack.NativeObject;
import com.zalnelia.bluestack.listener.NativeObjectListener;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.Server;
import com.zalnelia.bluestack.util.StackHB;
import com.zalnelia.bluestack.views.NativeContainer;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;

public class BiddingHBFBANB {
    private static final String TAG = "BiddingHBFBANB";

    private final boolean mIsModeDebug;
    private String mPropertyId;
    private String mAudienceNetworkId;
    private FBANBListener mFaceBookListener;
    private boolean mAudienceNetworkActive = true;
    /**
     * Timeout in milliseconds; it keeps the long default when timeoutms is absent and becomes 1100
     * only when parsing fails.
     */
    private long mAudienceNetworkServerTimeout;
    /**
     * Set once at construction, so logged elapsed times include any delay before a create call.
     */
    private final long mStartTime;
    private StackHB mStackHB;
    private final String mTokenKey;
    private final Context mContext;
    private Handler mTimeoutHandler;
    private Runnable mRunnable;
    /**
     * Height picked by getAdSize; 0 until FBBannerView has run.
     */
    private int mPreferredHeightDP;
    private AdView mBannerView;

    public BiddingHBFBANB(Server server, Context context, FBANBListener listener, String tokenKey, boolean isModeDebug) {
        this.mContext = context;
        this.mFaceBookListener = listener;
        this.mTokenKey = tokenKey;
        this.mStartTime = System.currentTimeMillis();
        this.mIsModeDebug = isModeDebug;

        // A null server reports failure from inside the constructor, before any create call.
        initKey(server);
    }

    private void initKey(Server broadSponsoredAdUnit) {
        if (broadSponsoredAdUnit != null) {
            this.mAudienceNetworkId = (String) broadSponsoredAdUnit.getParameter().get("placement_id");
            this.mPropertyId = (String) broadSponsoredAdUnit.getParameter().get("property_id");
            initTimeout(broadSponsoredAdUnit);
        } else {
            audienceNetworkFail("AdUnit Id NULL");
        }
    }

    private void initTimeout(Server server) {
        try {
            String audienceNetworkTimeout = (String) server.getParameter().get("timeoutms");
            if (audienceNetworkTimeout != null) {
                this.mAudienceNetworkServerTimeout = Long.parseLong(audienceNetworkTimeout);
            }
        } catch (Exception e) {
            // A non-numeric value falls back to 1100 ms.
            this.mAudienceNetworkServerTimeout = 1100L;
        }

        if (this.mIsModeDebug) {
            this.mStackHB = new StackHB("FBInAppBidding");
            this.mStackHB.onStart(String.valueOf(this.mAudienceNetworkServerTimeout));
        }
        initTimeoutRunnable();
    }

    private void initTimeoutRunnable() {
        this.mTimeoutHandler = new Handler(this.mContext.getMainLooper());
        mRunnable = new Runnable() {

            @Override
            public void run() {
                // Skips the failure when a result has already ended this bid.
                if (BiddingHBFBANB.this.mAudienceNetworkActive) {
                    audienceNetworkFail("timeout");
                }
            }
        };
    }

    public void createBanner() {
        // The timeout is posted first, but audienceNetworkLoad cancels it in the same call; once
        // this instance has finished, both steps do nothing.
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    public void createInterstitial() {
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    public void createRewardedVideo() {
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    public void createNative() {
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    private void audienceNetworkLoad() {
        if (this.mAudienceNetworkActive) {
            // Flipping the guard first turns a repeated create call or a late timeout into a
            // no-op.
            this.mAudienceNetworkActive = false;
            this.cancelTimeOut();
            this.loadStack();

            audienceNetworkLoadListener();
        }
    }

    private void loadStack(){
        if(this.mIsModeDebug) {
            DebugLog.d(TAG, "AudienceNetwork Load - End Task In " + (System.currentTimeMillis() - this.mStartTime));
            if(this.mStackHB != null) {
                this.mStackHB.onEnd("1");
            }
        }
    }

    private void audienceNetworkLoadListener() {
        if (this.mFaceBookListener != null) {
            // The bidder token is fetched at report time and passed as the unencoded bid payload,
            // together with the placement and property ids.
            this.mFaceBookListener.loadAudienceNetwork(
                    BidderTokenProvider.getBidderToken(this.mContext), this.mTokenKey, this.mStackHB, this.mAudienceNetworkId, this.mPropertyId);
        }
        // Dropping the listener keeps notification one-shot.
        this.mFaceBookListener = null;
    }

    private void audienceNetworkFail(String reason) {
        if (this.mAudienceNetworkActive) {
            this.mAudienceNetworkActive = false;
            this.cancelTimeOut();
            this.failStack(reason);

            audienceNetworkFailListener();
        }
    }

    private void failStack(String reason){
        DebugLog.d(TAG, "AudienceNetwork Fail - End Task In " + (System.currentTimeMillis() - this.mStartTime));
        if (mIsModeDebug) {
            // Only the exact reason "timeout" records code "3"; any other failure records "2", and
            // a load records "1".
            if("timeout".equals(reason)){
                if(this.mStackHB != null) {
                    this.mStackHB.onEnd("3");
                }
            } else {
                if(this.mStackHB != null) {
                    this.mStackHB.onEnd("2");
                }
            }
        }
    }

    private void audienceNetworkFailListener() {
        if (this.mFaceBookListener != null) {
            this.mFaceBookListener.failAudienceNetwork(this.mTokenKey, this.mStackHB);
        }
        this.mFaceBookListener = null;
    }

    private void scheduleTimeOut() {
        // After cancelTimeOut the handler is null, so a finished bid never re-arms its timeout.
        if (this.mTimeoutHandler != null) {
            this.mTimeoutHandler.postDelayed(mRunnable, this.mAudienceNetworkServerTimeout);
        }
    }

    private void cancelTimeOut() {
        if (this.mTimeoutHandler != null) {
            this.mTimeoutHandler.removeCallbacks(mRunnable);
            // Nulling both makes later schedule and cancel calls no-ops.
            this.mTimeoutHandler = null;
            mRunnable = null;
        }
    }

    public void FBBannerView(Frame frame) {
        // Must run before getBannerFB and getBannerFBPreferredHeightDP, which otherwise return
        // null and 0.
        this.mBannerView = new AdView(mContext, this.mAudienceNetworkId, this.getAdSize(frame));
    }

    private AdSize getAdSize(Frame frame) {
        // Frame height picks the format: 60 gives 50, 100 gives 90, and 250 or more gives the 250
        // rectangle; the chosen height is also stored in mPreferredHeightDP.
        if (frame.getHeight() < 90) {
            this.mPreferredHeightDP = 50;
            return AdSize.BANNER_HEIGHT_50;
        } else if (frame.getHeight() < 250) {
            this.mPreferredHeightDP = 90;
            return AdSize.BANNER_HEIGHT_90;
        } else {
            this.mPreferredHeightDP = 250;
            return AdSize.RECTANGLE_HEIGHT_250;
        }
    }

    public AdView getBannerFB() {
        return mBannerView;
    }

    public int getBannerFBPreferredHeightDP() {
        return mPreferredHeightDP;
    }

    public InterstitialAd getInterstitialFB() {
        // Each call builds a new ad for the placement and keeps no reference to it, so the caller
        // must load and destroy it.
        return new InterstitialAd(mContext, this.mAudienceNetworkId);
    }

    public RewardedVideoAd getRewardedVideoAdFB() {
        return new RewardedVideoAd(mContext, this.mAudienceNetworkId);
    }

    public NativeBannerAd getNativeBannerAdFB() {
        return new NativeBannerAd(mContext, this.mAudienceNetworkId);
    }

    public NativeAd getNativeAdFB() {
        return new NativeAd(mContext, this.mAudienceNetworkId);
    }

    public void releaseMemory() {
        // Only the banner is destroyed here, since it is the only ad this class keeps a reference
        // to.
        if (this.mBannerView != null) {
            this.mBannerView.destroy();
        }
    }

    public NativeObject buildNativeBannerObject(NativeBannerAd nativeBannerAd, int position) {

        // Click and icon registration waits until the NativeObject listener is invoked with real
        // views; position is captured for placing the AdChoice view.
        NativeObject nativeObject = new NativeObject(mContext, new NativeObjectListener() {
            @Override
            public void registerViewForInteraction(NativeContainer nativeContainer, ViewGroup viewGroup, ImageView imageView, View view) {
                registerViewForInteractionBannerNative(nativeContainer, imageView, view, nativeBannerAd, position);
            }
        }, null);

        // A null ad yields a NativeObject with no text or badge that still carries the
        // registration listener.
        if (nativeBannerAd != null) {
            if (nativeBannerAd.getAdvertiserName() != null) {
                nativeObject.setTitle(nativeBannerAd.getAdvertiserName());
            }
            if (nativeBannerAd.getAdSocialContext() != null) {
                nativeObject.setSocialContext(nativeBannerAd.getAdSocialContext());
            }
            if (nativeBannerAd.getAdBodyText() != null) {
                nativeObject.setBody(nativeBannerAd.getAdBodyText());
            }
            if (nativeBannerAd.getAdCallToAction() != null) {
                nativeObject.setCallToAction(nativeBannerAd.getAdCallToAction());
            }
            // The badge view is rendered into a bitmap on every build.
            nativeObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(mContext)));
        }
        return nativeObject;
    }

    protected void registerViewForInteractionBannerNative(NativeContainer container, ImageView iconView, View clickableView, NativeBannerAd nativeAd, int position) {

        // Registration needs both the clickable view and the icon; the AdChoice view is added
        // separately whenever a container exists.
        if (nativeAd != null && iconView != null && clickableView != null) {
            nativeAd.registerViewForInteraction(clickableView, iconView);
        }

        if (nativeAd != null && container != null) {
            container.resetContainer();
            container.addAdChoice(new AdOptionsView(mContext, nativeAd, null), position);
        }

    }

    public NativeObject buildNativeObject(NativeAd nativeAd, int position) {

        NativeObject nativeObject = new NativeObject(mContext, new NativeObjectListener() {
            @Override
            public void registerViewForInteraction(NativeContainer container, ViewGroup viewGroup, ImageView iconView, View clickableView) {
                registerViewForInteractionNative(nativeAd, viewGroup, iconView, clickableView, container, position);
            }
        }, null);

        if (nativeAd != null) {
            if (nativeAd.getAdvertiserName() != null) {
                nativeObject.setTitle(nativeAd.getAdvertiserName());
            }
            if (nativeAd.getAdSocialContext() != null) {
                nativeObject.setSocialContext(nativeAd.getAdSocialContext());
            }
            if (nativeAd.getAdBodyText() != null) {
                nativeObject.setBody(nativeAd.getAdBodyText());
            }
            if (nativeAd.getAdCallToAction() != null) {
                nativeObject.setCallToAction(nativeAd.getAdCallToAction());
            }
            nativeObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(mContext)));
        }
        return nativeObject;
    }

    private void registerViewForInteractionNative(NativeAd nativeAd, ViewGroup viewGroup, ImageView iconView, View clickableView, NativeContainer container, int position) {

        // When the ad, the media slot or the context is missing, nothing is registered or added,
        // including the AdChoice view.
        if (nativeAd != null && viewGroup != null && mContext != null) {
            // The slot is cleared so the new MediaView is its only child.
            viewGroup.removeAllViews();

            MediaView mediaView = new MediaView(mContext);
            // -1 is MATCH_PARENT and 17 is Gravity.CENTER, so the media view fills the slot and
            // centres its content.
            mediaView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            mediaView.setGravity(17);

            viewGroup.addView(mediaView);
            viewGroup.requestLayout();

            if (iconView != null && clickableView != null) {
                // The MediaView is registered as the ad's media view together with the icon and
                // clickable views.
                nativeAd.registerViewForInteraction(clickableView, mediaView, iconView);
            }

            if (container != null) {
                container.resetContainer();
                container.addAdChoice(new AdOptionsView(mContext, nativeAd, null), position);
            }

        }
    }
}
