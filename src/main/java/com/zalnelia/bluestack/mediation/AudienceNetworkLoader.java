/*
 * Prepares an Audience Network bid and builds the matching Facebook ad objects and native
 * wrappers. The constructor reads the placement id, property id and timeout from the server
 * parameters and creates a main-looper timer. Each load method arms that timer and then reports
 * success straight away with a freshly fetched bidder token. The pending flag lets only the first
 * of fail or onLoaded through, after which the timer and listener are cleared. The other methods
 * create ad objects for the stored placement id and bind native ads into a NativeContainer when
 * its views are registered.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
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

public class AudienceNetworkLoader {
    private static final String TAG = "m";
    private final Context context;
    private final String adUnitId;
    private final boolean tracking;
    /**
     * Set once in the constructor, so logged durations count from construction rather than from a
     * load call.
     */
    private final long startTime;
    private boolean pending = true;
    /**
     * Stays 0 when the server gives no "timeoutms"; only a value that fails to parse falls back to
     * 1100 ms.
     */
    private long timeoutMs;
    private String placementId;
    private String propertyId;
    private AudienceNetworkListener listener;
    private StackHB stackTracker;
    private Handler handler;
    private Runnable timeoutRunnable;
    private AdView adView;
    /**
     * Set as a side effect of chooseAdSize; 0 until createAdView has run.
     */
    private int bannerHeight;

    public AudienceNetworkLoader(Server server, Context context, AudienceNetworkListener listener, String adUnitId, boolean tracking) {
        this.context = context;
        this.listener = listener;
        this.adUnitId = adUnitId;
        this.startTime = System.currentTimeMillis();
        this.tracking = tracking;
        readParams(server);
    }

    private void trackLoadEnd() {
        if (tracking) {
            DebugLog.d(TAG, "AudienceNetwork Load - End Task In " + (System.currentTimeMillis() - startTime));
            if (stackTracker != null) {
                stackTracker.onEnd("1");
            }
        }
    }

    /**
     * Rebuilds the media area by removing old children and adding a full-size MediaView.
     * Interaction is registered only when both provider views are given, passing the provider text
     * view, the new MediaView and the image view in that order. The ad choices view is then
     * re-added after the container is reset.
     */
    private void bindNativeAd(final NativeAd nativeAd, final ViewGroup mediaViewLayout,
                              final ImageView badgeView, final View providerView,
                              NativeContainer adContainer, int adChoicePosition) {
        if (nativeAd == null || mediaViewLayout == null || context == null) {
            return;
        }

        mediaViewLayout.removeAllViews();
        final MediaView mediaView = new MediaView(context);
        mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaView.setGravity(Gravity.CENTER);

        mediaViewLayout.addView(mediaView);
        mediaViewLayout.requestLayout();

        if (badgeView != null && providerView != null) {
            nativeAd.registerViewForInteraction(providerView, mediaView, badgeView);
        }

        if (adContainer != null) {
            adContainer.resetContainer();
            adContainer.addAdChoice(new AdOptionsView(context, nativeAd, null), adChoicePosition);
        }
    }

    private void scheduleTimeout() {
        if (handler != null) {
            handler.postDelayed(timeoutRunnable, timeoutMs);
        }
    }

    private void fail(String reason) {
        if (!pending) {
            return;
        }
        pending = false;
        cancelTimeout();
        trackFailure(reason);
        reportFailure();
    }

    private void onLoaded() {
        if (!pending) {
            return;
        }
        // Cleared first so a later timer tick or load call cannot report again.
        pending = false;
        cancelTimeout();
        trackLoadEnd();
        reportLoad();
    }

    private void reportFailure() {
        if (listener != null) {
            listener.failAudienceNetwork(adUnitId, stackTracker);
        }

        listener = null;
    }

    private void reportLoad() {
        if (listener != null) {
            listener.loadAudienceNetwork(BidderTokenProvider.getBidderToken(context),
                    adUnitId, stackTracker, placementId, propertyId);
        }

        // Dropping the listener makes this the only notification the caller gets.
        listener = null;
    }

    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
            timeoutRunnable = null;
        }
    }

    private void trackFailure(String reason) {
        DebugLog.d(TAG, "AudienceNetwork Fail - End Task In " + (System.currentTimeMillis() - startTime));
        if (tracking) {
            // The timer passes "timeout", which ends the tracker with "3"; other reasons, such as
            // a null server, end it with "2".
            if ("timeout".equals(reason)) {
                if (stackTracker != null) {
                    stackTracker.onEnd("3");
                }
            } else {
                if (stackTracker != null) {
                    stackTracker.onEnd("2");
                }
            }
        }
    }

    /**
     * Registers the text view and the image view for interaction only when both are present, then
     * resets the container and adds an ad choices view at the given position.
     */
    protected void bindNativeBannerAd(NativeContainer adContainer, ImageView adProviderView,
                                      View adProviderTextView, NativeBannerAd nativeBannerAd,
                                      int adChoicePosition) {
        if (adProviderView != null && adProviderTextView != null) {
            nativeBannerAd.registerViewForInteraction(adProviderTextView, adProviderView);
        }

        if (adContainer != null) {
            adContainer.resetContainer();
            adContainer.addAdChoice(new AdOptionsView(context, nativeBannerAd, null), adChoicePosition);
        }
    }

    /**
     * The adView reference is kept after destroy, so getAdView still returns it.
     */
    public void destroyAdView() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Needs placementId from the server parameters, and also sets bannerHeight through
     * chooseAdSize.
     */
    public void createAdView(Frame size) {
        adView = new AdView(context, placementId, chooseAdSize(size));
    }

    /**
     * Binding waits until the NativeObject calls its listener with the container views. Text
     * fields are copied only when non-null, and with a null ad the object stays empty and has no
     * badge.
     */
    public NativeObject createNativeBannerObject(final NativeBannerAd nativeBannerAd, final int adChoicePosition) {
        NativeObject bannerObject = new NativeObject(context, new NativeObjectListener() {
            @Override
            public void registerViewForInteraction(NativeContainer adContainer, ViewGroup mediaViewLayout,
                                                   ImageView adProviderView, View adProviderTextView) {
                bindNativeBannerAd(adContainer, adProviderView, adProviderTextView, nativeBannerAd, adChoicePosition);
            }
        }, null);

        if (nativeBannerAd != null) {
            if (nativeBannerAd.getAdvertiserName() != null) {
                bannerObject.setTitle(nativeBannerAd.getAdvertiserName());
            }
            if (nativeBannerAd.getAdSocialContext() != null) {
                bannerObject.setSocialContext(nativeBannerAd.getAdSocialContext());
            }
            if (nativeBannerAd.getAdBodyText() != null) {
                bannerObject.setBody(nativeBannerAd.getAdBodyText());
            }
            if (nativeBannerAd.getAdCallToAction() != null) {
                bannerObject.setCallToAction(nativeBannerAd.getAdCallToAction());
            }

            bannerObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(context)));
        }
        return bannerObject;
    }

    /**
     * Same shape as the banner version, but binding also builds a MediaView inside the supplied
     * media layout.
     */
    public NativeObject createNativeObject(final NativeAd nativeAd, final int adChoicePosition) {
        NativeObject nativeObject = new NativeObject(context, new NativeObjectListener() {
            @Override
            public void registerViewForInteraction(NativeContainer adContainer, ViewGroup mediaViewLayout,
                                                   ImageView adProviderView, View adProviderTextView) {
                bindNativeAd(nativeAd, mediaViewLayout, adProviderView, adProviderTextView, adContainer, adChoicePosition);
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
            nativeObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(context)));
        }
        return nativeObject;
    }

    public void loadInterstitial() {
        // The timer is posted and then removed at once by onLoaded, which reports success with the
        // current bidder token; no ad is requested here.
        scheduleTimeout();

        onLoaded();
    }

    public void loadNativeAd() {
        scheduleTimeout();

        onLoaded();
    }

    public void loadNativeBanner() {
        scheduleTimeout();

        onLoaded();
    }

    public void loadRewardedVideo() {
        scheduleTimeout();

        onLoaded();
    }

    /**
     * Buckets the frame height: below 90 gives 50, 90 to 249 gives 90, and 250 or more gives 250.
     * For example, height 100 gives BANNER_HEIGHT_90 and a bannerHeight of 90.
     */
    private AdSize chooseAdSize(Frame adSize) {
        if (adSize.getHeight() < 90) {
            bannerHeight = 50;
            return AdSize.BANNER_HEIGHT_50;
        } else if (adSize.getHeight() < 250) {
            bannerHeight = 90;
            return AdSize.BANNER_HEIGHT_90;
        } else {
            bannerHeight = 250;
            return AdSize.RECTANGLE_HEIGHT_250;
        }
    }

    /**
     * A null server fails during construction, before the handler exists, and leaves placementId
     * null for every later factory call.
     */
    private void readParams(Server server) {
        if (server != null) {
            placementId = server.getParameter().get("placement_id");
            propertyId = server.getParameter().get("property_id");
            readTimeout(server);
        } else {
            fail("AdUnit Id NULL");
        }
    }

    private void readTimeout(Server server) {
        try {
            String timeout = server.getParameter().get("timeoutms");
            if (timeout != null) {
                timeoutMs = Long.parseLong(timeout);
            }
        } catch (Exception e) {
            timeoutMs = 1100L;
        }

        if (tracking) {
            stackTracker = new StackHB("FBInAppBidding");
            stackTracker.onStart(String.valueOf(timeoutMs));
        }

        createHandler();
    }

    /**
     * The runnable re-checks pending so a tick after an outcome does nothing; it runs on the
     * context's main looper.
     */
    private void createHandler() {
        handler = new Handler(context.getMainLooper());
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (pending) {
                    fail("timeout");
                }
            }
        };
    }

    public AdView getAdView() {
        return adView;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * Each factory returns a new object for the stored placement id; loading it is left to the
     * caller.
     */
    public InterstitialAd createInterstitial() {
        return new InterstitialAd(context, placementId);
    }

    public NativeAd createNativeAd() {
        return new NativeAd(context, placementId);
    }

    public NativeBannerAd createNativeBannerAd() {
        return new NativeBannerAd(context, placementId);
    }

    public RewardedVideoAd createRewardedVideoAd() {
        return new RewardedVideoAd(context, placementId);
    }
}
