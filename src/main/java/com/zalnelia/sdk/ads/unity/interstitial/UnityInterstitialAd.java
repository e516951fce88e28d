/*
 * Connects a core interstitial ad to a Unity-side listener and ties it to the player activity. The
 * create, load, show and destroy methods each post their work to that activity's UI thread. The
 * create work must run before the others, because those dereference the ad it builds. Events from
 * the core ad move to a worker through the shared schedulers. There they are forwarded under this
 * object's lock, the same lock destroy holds while clearing the listener. Events that reach the
 * lock after that see null and are dropped.
 */
package com.zalnelia.sdk.ads.unity.interstitial;

import android.app.Activity;

import com.zalnelia.sdk.ads.core.interstitial.InterstitialAd;
import com.zalnelia.sdk.ads.core.interstitial.InterstitialAdListener;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.unity.UnityBaseAdListener;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;

public class UnityInterstitialAd {
    private final Activity unityPlayerActivity;

    private UnityBaseAdListener unityBaseAdListener;

    /**
     * Receives core ad events and forwards them one hop later, on a scheduler worker, never on the
     * thread that reported them.
     */
    class InterstitialAdListenerImpl extends InterstitialAdListener {
        /**
         * Load success is not passed on to the Unity listener.
         */
        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdFailedToLoad(final ZalneliaAdsError adError) {
            // The null check and the call sit inside the lock, so destroy cannot clear the
            // listener between them.
            zalneliaAdsRxSchedulers.scheduleWorker(() -> {
                synchronized (UnityInterstitialAd.this) {
                    if (unityBaseAdListener != null) {
                        unityBaseAdListener.onAdFailedToLoad(adError);
                    }
                }
            });
        }

        @Override
        public void onAdLeftApplication() {
            zalneliaAdsRxSchedulers.scheduleWorker(() -> {
                synchronized (UnityInterstitialAd.this) {
                    if (unityBaseAdListener != null) {
                        unityBaseAdListener.onAdLeftApplication();
                    }
                }
            });
        }

        @Override
        public void onAdDisplayed() {
            zalneliaAdsRxSchedulers.scheduleWorker(() -> {
                synchronized (UnityInterstitialAd.this) {
                    if (unityBaseAdListener != null) {
                        unityBaseAdListener.onAdDisplayed();
                    }
                }
            });
        }

        @Override
        public void onAdFailedToDisplay(final ZalneliaAdsError adError) {
            zalneliaAdsRxSchedulers.scheduleWorker(() -> {
                synchronized (UnityInterstitialAd.this) {
                    if (unityBaseAdListener != null) {
                        unityBaseAdListener.onAdFailedToDisplay(adError);
                    }
                }
            });
        }

        @Override
        public void onAdClosed() {
            zalneliaAdsRxSchedulers.scheduleWorker(() -> {
                synchronized (UnityInterstitialAd.this) {
                    if (unityBaseAdListener != null) {
                        unityBaseAdListener.onAdClosed();
                    }
                }
            });
        }
    }

    private final ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;
    private InterstitialAdListenerImpl interstitialAdListener;
    private InterstitialAd interstitialAd;

    /**
     * Takes the schedulers from the SDK dependency provider, while the package-private constructor
     * lets a caller supply them directly.
     */
    public UnityInterstitialAd(final Activity activity,final UnityBaseAdListener adListener) {
        this(activity, adListener, SDKDependencyProvider.getZalneliaAdsRxSchedulers());
    }

    UnityInterstitialAd(final Activity unityPlayerActivity,
                        final UnityBaseAdListener adListener,
                        final ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers) {
        this.unityBaseAdListener = adListener;
        this.unityPlayerActivity = unityPlayerActivity;
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        // A single listener instance is built here and handed to every ad that create makes.
        this.interstitialAdListener = new InterstitialAdListenerImpl();
    }

    /**
     * Each run replaces interstitialAd with a new ad, and the previous one is not destroyed here.
     */
    public void create(final String adUnit) {
        unityPlayerActivity.runOnUiThread(() -> {
                interstitialAd = InterstitialAdFactory.createInterstitialAd(adUnit,
                        interstitialAdListener);
            });
    }

    /**
     * Runs on the UI thread, so a create posted earlier must already have set interstitialAd.
     */
    public void load() {
        unityPlayerActivity.runOnUiThread(() -> {
                interstitialAd.load(unityPlayerActivity);
            });
    }

    public void show() {
        unityPlayerActivity.runOnUiThread(() -> {
            interstitialAd.show();
        });
    }

    /**
     * Clears the listener before posting the ad's destroy. Events that reach the lock in the
     * meantime are dropped even though the ad still exists.
     */
    public void destroy() {
        synchronized (this) {
            unityBaseAdListener = null;
        }
        unityPlayerActivity.runOnUiThread(() -> {
                interstitialAd.destroy();
            });
    }

    /**
     * Returns null once destroy has run.
     */
    UnityBaseAdListener getUnityBaseAdListener() {
        return unityBaseAdListener;
    }
}
