/*
 * Connects a core rewarded video ad to a Unity-side listener and ties it to the player activity.
 * The create, load, show and destroy methods post their work to that activity's UI thread, and the
 * create work must run before the others. Ad events are forwarded on whatever thread the core ad
 * reports them from, with no rescheduling and no lock. The listener field is volatile, so a null
 * written by destroy is seen by those threads.
 */
package com.zalnelia.sdk.ads.unity.rewarded;

import android.app.Activity;

import com.zalnelia.sdk.ads.core.rewarded.RewardItem;
import com.zalnelia.sdk.ads.core.rewarded.RewardedVideoAd;
import com.zalnelia.sdk.ads.core.rewarded.RewardedVideoAdListener;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

public class UnityRewardedVideoAd {
    private final Activity unityPlayerActivity;

    /**
     * Volatile because destroy writes it from the caller's thread while ad callbacks read it from
     * other threads.
     */
    private volatile UnityRewardedAdListener unityRewardedAdListener;

    /**
     * Each callback reads the listener into a local once, so the null check and the call use the
     * same reference. A listener read just before destroy clears the field can still receive that
     * one event.
     */
    class RewardedVideoAdListenerImpl extends RewardedVideoAdListener {
        /**
         * Load success is not forwarded.
         */
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad(ZalneliaAdsError adError) {
            final UnityRewardedAdListener listener = unityRewardedAdListener;
            if (listener != null) {
                // Failure, close and reward events are logged before forwarding, while
                // leave-application and displayed events are not.
                loggingUtilAds.info("onAdFailedToLoad: " + adError.getMessage());
                listener.onAdFailedToLoad(adError);
            }
        }

        @Override
        public void onAdLeftApplication() {
            final UnityRewardedAdListener listener = unityRewardedAdListener;
            if (listener != null) {
                listener.onAdLeftApplication();
            }
        }

        @Override
        public void onAdDisplayed() {
            final UnityRewardedAdListener listener = unityRewardedAdListener;
            if (listener != null) {
                listener.onAdDisplayed();
            }
        }

        @Override
        public void onAdFailedToDisplay(ZalneliaAdsError adError) {
            final UnityRewardedAdListener listener = unityRewardedAdListener;
            if (listener != null) {
                loggingUtilAds.info("onAdFailedToDisplay: " + adError.getMessage());
                listener.onAdFailedToDisplay(adError);
            }
        }

        @Override
        public void onAdClosed() {
            final UnityRewardedAdListener listener = unityRewardedAdListener;
            if (listener != null) {
                loggingUtilAds.info("onAdClosed");
                listener.onAdClosed();
            }
        }

        @Override
        public void onUserRewardEarned(RewardItem rewardItem) {
            final UnityRewardedAdListener listener = unityRewardedAdListener;
            if (listener != null) {
                loggingUtilAds.info("onUserRewardEarned");
                listener.onUserRewardEarned(rewardItem);
            }
        }
    }

    private LoggingUtilAds loggingUtilAds;
    private RewardedVideoAdListenerImpl rewardedVideoAdListener;
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Takes the logging utility from the SDK dependency provider, while the package-private
     * constructor lets a caller supply it directly.
     */
    public UnityRewardedVideoAd(final Activity activity,final UnityRewardedAdListener unityRewardedAdListener) {
        this(activity, unityRewardedAdListener, SDKDependencyProvider.getLoggingUtilAds());
    }

    UnityRewardedVideoAd(final Activity unityPlayerActivity,
                         final UnityRewardedAdListener unityRewardedAdListener,
                         final LoggingUtilAds loggingUtilAds) {
        this.unityRewardedAdListener = unityRewardedAdListener;
        this.unityPlayerActivity = unityPlayerActivity;
        this.loggingUtilAds = loggingUtilAds;
        this.rewardedVideoAdListener = new RewardedVideoAdListenerImpl();
    }

    /**
     * Each run replaces rewardedVideoAd with a new ad that shares the single listener instance,
     * and any previous ad is left as it is.
     */
    public void create(final String adUnit) {
        unityPlayerActivity.runOnUiThread(() -> {
            rewardedVideoAd = RewardedAdFactory.createRewardedVideoAd(adUnit, rewardedVideoAdListener);
        });
    }

    public void load() {
        unityPlayerActivity.runOnUiThread(() -> {
            rewardedVideoAd.load(unityPlayerActivity);
        });
    }

    /**
     * Unlike load, show is given the activity so the ad can present itself over it.
     */
    public void show() {
        unityPlayerActivity.runOnUiThread(() -> {
            rewardedVideoAd.show(unityPlayerActivity);
        });
    }

    /**
     * The volatile write takes effect for callbacks at once, while the ad's own destroy follows
     * later on the UI thread.
     */
    public void destroy() {
        unityRewardedAdListener = null;
        unityPlayerActivity.runOnUiThread(() -> {
            rewardedVideoAd.destroy();
        });
    }

    /**
     * Returns null once destroy has run.
     */
    UnityRewardedAdListener getUnityRewardedAdListener() {
        return unityRewardedAdListener;
    }
}
