/*
 * Loads and shows a rewarded video through the Google Mobile Ads RewardedAd API, and reports each
 * stage to the SDK's ad callbacks and to AdEvents. initialise must run first: it stores the
 * AdMobManager and builds the load, full-screen, reward and paid listeners that later calls hand
 * to RewardedAd. start must run before request or show do anything, because it enables the module
 * and sets the default ad unit id and targeting. request picks a priority config from
 * AdMobManager, or falls back to the default ad unit, then loads on the UI thread. The loaded ad
 * is held until dismissal or a failed show clears it, while the selected priority config lives on
 * AdMobManager and is read by the load, display and show paths alike.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMobRewardedVideo {

    /**
     * Key-value targeting passed to AdMobManager when it builds each AdMob or AdManager request;
     * set by start or by its setter, and null until one of them runs.
     */
    private Map<String, String> adMobRewardVideoCustomTargeting;
    /**
     * Built once in initialise and attached to every ad that finishes loading, so display,
     * dismissal and failed-show outcomes all go through it.
     */
    private FullScreenContentCallback fullScreenContentCallback;
    /**
     * Forwards paid-event revenue to AdEvents; attached to each loaded ad next to the full-screen
     * callback.
     */
    private OnPaidEventListener rewardedVideoPaidEventListener;
    /**
     * The loaded ad waiting to be shown. Non-null makes isLoaded true and makes request report
     * availability without loading again; dismissal or a failed show sets it back to null.
     */
    private RewardedAd rewardedVideoAd;
    private RewardedAdLoadCallback rewardedVideoAdLoadListener;
    /**
     * Default ad unit id, used when no priority config is selected and reported in the display
     * event for that case.
     */
    private String rewardVideoAdUnitId;
    private String rewardVideoRequestId;
    /**
     * Reward payload filled by the earned-reward listener; on dismissal its nullness decides
     * between the "dismiss" and "close" outcomes.
     */
    private JSONObject videoReward;
    private String videoLocation;
    private String videoRewardType;

    private OnUserEarnedRewardListener userEarnedRewardListener;
    /**
     * Set only by start; while false, request and show report the ad as unavailable and return at
     * once.
     */
    private boolean isRewardVideoModuleEnabled;
    /**
     * Availability flag: true after a load succeeds or when request finds an ad already held,
     * false after a failed load with no priority config selected.
     */
    public boolean isVideoEnabled;

    /**
     * Cast from the BaseAdManagerImplementation given to initialise; supplies the handler, the
     * request builders and the shared priority config selection.
     */
    private AdMobManager adMobManager;

    public AdMobRewardedVideo() {

    }

    /**
     * Builds the custom data sent with server-side verification in onAdLoaded. The device id is
     * left out when COPPA is enabled. Each external id map entry becomes one object, so a map
     * holding one entry k to v gives externalIds [{"provider":"k","id":"v"}]. A JSONException is
     * printed and the object built so far is returned, so the result is never null.
     */
    private JSONObject configureServerValidationParameters(Context context) {

        JSONObject parameters = new JSONObject();
        try {
            if (!PelradexSDK.getInstance(context).isCoppaEnabled()) {
                parameters.put("deviceId", PelradexSDK.getInstance(context).getDeviceId());
            }
            parameters.put("uid", PelradexSDK.getInstance(context).getPelradexUID());
            parameters.put("packageName", PelradexSDK.getInstance(context).getApplicationPackageName());
            parameters.put("os", "Android");

            JSONArray externalIds = new JSONArray();

            for(Map.Entry<String, String> currentExternalId : PelradexSDK.getInstance(context).externalIds.entrySet()) {
                JSONObject provider = new JSONObject();
                provider.put("provider", currentExternalId.getKey());
                provider.put("id", currentExternalId.getValue());
                externalIds.put(provider);
            }

            parameters.put("externalIds", externalIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parameters;
    }

    /**
     * Returns the global custom targeting object that is used on every Reward Video {@link AdRequest}
     */
    public Map<String, String> getAdMobRewardVideoCustomTargeting() {
        return this.adMobRewardVideoCustomTargeting;
    }

    /**
     * Returns the reward ad unit id that is going to be used on the next {@link AdRequest}
     */
    public String getRewardVideoAdUnitId() {
        return this.rewardVideoAdUnitId;
    }

    public String getRewardVideoRequestId() {
        return rewardVideoRequestId;
    }

    public RewardedAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    public OnUserEarnedRewardListener getUserEarnedRewardListener() {
        return userEarnedRewardListener;
    }

    public String getVideoLocation() {
        return videoLocation;
    }

    /**
     * Returns the {@link JSONObject} that contains the reward info on Reward Video completion
     */
    public JSONObject getVideoReward() {
        return this.videoReward;
    }

    public String getVideoRewardType() {
        return this.videoRewardType;
    }

    /**
     * Must run before request or show, since both read adMobManager and pass the listeners built
     * here to RewardedAd. The listeners capture the context given here, not the one later passed
     * to request or show.
     */
    public void initialise(Context context, BaseAdManagerImplementation baseAdManagerImplementation) {
        this.adMobManager = (AdMobManager) baseAdManagerImplementation;

        rewardedVideoAdLoadListener = new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {

                // AdEvents is told the video is unavailable on both branches. A failed priority
                // load marks that config as having no fill and asks AdMobManager to request again;
                // only a failure with no priority config selected clears isVideoEnabled and tells
                // the app no ad is available.
                AdManager.getInstance().isFullScreenAdShowing = false;
                LoggingUtil.d("No ad available: reward video. Error: " + error.toString());
                AdEvents.rewardVideoNotAvailable(context);

                if (adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority rewarded video ad.");
                    adMobManager.getSelectedRewardVideoPriorityConfig().setHasFill(false);
                    adMobManager.requestAdMobRewardVideo(context);
                } else {
                    isVideoEnabled = false;
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                LoggingUtil.d("Ad is available");
                // The user id and the JSON from configureServerValidationParameters are set on the
                // ad before it can be shown, so server-side reward verification carries them.
                rewardedVideoAd = rewardedAd;

                JSONObject parameters = configureServerValidationParameters(context);

                ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                        .setUserId(PelradexSDK.getInstance(context).getPelradexUID())
                        .setCustomData(parameters.toString())
                        .build();
                rewardedVideoAd.setServerSideVerificationOptions(options);
                rewardedVideoAd.setFullScreenContentCallback(fullScreenContentCallback);
                rewardedVideoAd.setOnPaidEventListener(rewardedVideoPaidEventListener);

                isVideoEnabled = true;
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                // A successful load resets the fill flags of the rewardVideo priority configs
                // after the app has been told the ad is available.
                adMobManager.resetPriorityAdConfigsFillSettings("rewardVideo");
                AdEvents.rewardVideoAvailable(context);
            }
        };
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The held ad is cleared because a RewardedAd can be shown only once, so the next
                // request loads a fresh one. A non-null videoReward reports "close" to the app,
                // otherwise "dismiss".
                AdManager.getInstance().isFullScreenAdShowing = false;
                // Called when ad is dismissed.
                rewardedVideoAd = null;

                if (videoReward == null) {
                    AdEvents.rewardVideoDidDismiss(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "dismiss");
                } else {
                    AdEvents.rewardVideoDidClose(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "close");
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                AdManager.getInstance().isFullScreenAdShowing = false;
                rewardedVideoAd = null;
                LoggingUtil.d("Ad failed to display with error code: " + adError.toString());
                AdEvents.rewardVideoDidNotDisplay(context);
                if (AdMobAdActivity.activity != null) {
                    AdMobAdActivity.activity.finish();
                }
            }

            // Only passes through to the default callback; no event is sent here.
            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Sets the full-screen flag before reporting. With a priority config selected, the
                // event carries that config's ad unit id and a priority flag of true, and one
                // impression is used up: a config with 3 impressions left goes to 2.
                AdManager.getInstance().isFullScreenAdShowing = true;
                // Called when ad is shown.
                if (adMobManager.getSelectedRewardVideoPriorityConfig() == null) {
                    LoggingUtil.d("Default rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, rewardVideoAdUnitId, false);
                } else {
                    LoggingUtil.d("Priority rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId(), true);
                    adMobManager.getSelectedRewardVideoPriorityConfig().setImpressions(adMobManager.getSelectedRewardVideoPriorityConfig().getImpressions() - 1);
                }
            }
        };
        userEarnedRewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Handle the reward.
                videoReward = new JSONObject();
                try {
                    videoReward.put("currencyName", rewardItem.getType());
                    videoReward.put("currencyId", rewardItem.getType());
                    videoReward.put("reward", String.valueOf(rewardItem.getAmount()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        rewardedVideoPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // The value is forwarded in micros as the library reports it, together with its
                // currency code and precision type.
                AdEvents.rewardVideoDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };
    }

    /**
     * True only while a loaded ad is held, that is, between onAdLoaded and a dismissal or failed
     * show.
     */
    public boolean isLoaded() {
        return this.rewardedVideoAd != null;
    }

    /**
     * Initiates a request for a new reward video ad
     */
    public void request(final Context context) {
        // Reports unavailability rather than staying silent when start has not enabled the module.
        if(!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        // Stops a new load while checkAdIsShowing says a full-screen ad is already up.
        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Requesting a rewarded video while one is already showing is not allowed");
            return;
        }

        final Activity activity;

        // An Activity is needed so the load can go through runOnUiThread; a context that does not
        // cast is reported as unavailable.
        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to request AdMob Reward Video. Context doesn't belong to an activity.");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        try {
            // Config selection runs on AdMobManager's handler, and the RewardedAd load is then
            // posted back to the UI thread.
            adMobManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdRequest adMobAdRequest = null;
                        AdManagerAdRequest adManagerAdRequest = null;
                        String adUnitId = "";
                        String network = "";
                        boolean isPriority = false;

                        // The selection is redone on every request and stored on AdMobManager, so
                        // the load callbacks, the display callback and show all read the same
                        // config.
                        adMobManager.setSelectedRewardVideoPriorityConfig(adMobManager.getPriorityAdConfig("rewardVideo"));

                        // With no config the default ad unit id and an AdMob request are used;
                        // otherwise the config's network chooses the request builder and the load
                        // overload.
                        if (adMobManager.getSelectedRewardVideoPriorityConfig() == null) {
                            LoggingUtil.d("No priority rewarded video configuration found. Using default configuration");

                            adMobManager.setSelectedRewardVideoPriorityConfig(null);

                            adUnitId = rewardVideoAdUnitId;
                            network = "AdMob";
                            adMobAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                        } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdMob")) {
                            LoggingUtil.d("Priority rewarded video configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());
                            isPriority = true;
                            adUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                            network = "AdMob";
                            adMobAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                        } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdManager")) {
                            LoggingUtil.d("Priority rewarded video configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());
                            isPriority = true;
                            adUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                            network = "AdManager";
                            adManagerAdRequest = adMobManager.getAdManagerAdRequest(context, adMobRewardVideoCustomTargeting);
                        } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("ImproveDigital")) {
                            LoggingUtil.d("Priority rewarded video configuration found for Improve Digital. Placement Id: " + adMobManager.getSelectedRewardVideoPriorityConfig().getVideoPlacementId());
                            // Improve Digital loads through PelradexAdsManager instead of
                            // RewardedAd, so this path skips the AdMob load and the request event
                            // below.
                            PelradexAdsManager.getInstance().requestPelradexAdsRewardVideo(context, AdProvider.IMPROVE_DIGITAL, adMobManager.getSelectedRewardVideoPriorityConfig().getVideoPlacementId(), true, true);
                            return;
                        }

                        // A priority config whose network matches none of the branches above
                        // leaves network and adUnitId empty, and the UI-thread step then reports
                        // the ad as unavailable without loading.
                        final String finalNetwork = network;
                        final String finalAdUnitId = adUnitId;
                        final AdRequest finalAdRequest = adMobAdRequest;
                        final boolean finalIsPriority = isPriority;
                        final AdManagerAdRequest finalAdManagerAdRequest = adManagerAdRequest;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An ad still held from an earlier load is reported as available
                                // again rather than replaced, so no new load and no request event
                                // happen.
                                if (rewardedVideoAd != null) {
                                    LoggingUtil.d("Ad is available");
                                    isVideoEnabled = true;
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                                } else {

                                    if (finalNetwork.equals("AdMob")) {
                                        RewardedAd.load(context, finalAdUnitId, finalAdRequest, rewardedVideoAdLoadListener);
                                    } else if (finalNetwork.equals("AdManager")) {
                                        RewardedAd.load(context, finalAdUnitId, finalAdManagerAdRequest, rewardedVideoAdLoadListener);
                                    } else {
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                                        return;
                                    }

                                    // Sent only after a load has started, with the ad unit id and
                                    // whether it came from a priority config.
                                    AdEvents.rewardedVideoRequested(context, finalAdUnitId, finalIsPriority);
                                }
                            }
                        });
                    } catch (NoClassDefFoundError | Exception e) {
                        e.printStackTrace();
                        LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
                    }
                }
            });
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    public void setAdMobRewardVideoCustomTargeting(Map<String, String> adMobRewardVideoCustomTargeting) {
        this.adMobRewardVideoCustomTargeting = adMobRewardVideoCustomTargeting;
    }

    public void setRewardVideoRequestId(String requestId) {
        this.rewardVideoRequestId = requestId;
    }

    public void setVideoLocation(String videoLocation) {
        this.videoLocation = videoLocation;
    }

    /**
     * Sets the object that contains the reward info
     */
    public void setVideoReward(JSONObject videoReward) {
        this.videoReward = videoReward;
    }

    public void setVideoRewardType(String videoRewardType) {
        this.videoRewardType = videoRewardType;
    }

    /**
     * Shows the AdMob Reward Video, either directly or by starting the
     * {@link AdMobAdActivity}.
     */
    public void show(final Context context) {
        // Same guards as request: module disabled, an ad already showing, or a context that is not
        // an Activity each stop the show.
        if(!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Showing a rewarded video while one is already showing is not allowed");
            return;
        }

        final Activity activity;

        try {
            activity = (Activity) context;
        } catch (NullPointerException | ClassCastException e) {
            LoggingUtil.e("Failed to show AdMob Reward Video. Context doesn't belong to an activity.");
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        // The whole show runs on the UI thread; any exception inside is reported both as a failed
        // display and as unavailability.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An Improve Digital priority selection is shown through PelradexAdsManager
                    // even when no AdMob ad is loaded.
                    if (adMobManager.getSelectedRewardVideoPriorityConfig() != null && adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("ImproveDigital")) {
                        PelradexAdsManager.getInstance().showAdMobRewardVideo(context);
                    } else if (rewardedVideoAd != null) {
                        LoggingUtil.d("Opening AdMob Reward Video Activity");
                        // Set here as well as in onAdShowedFullScreenContent, so the flag is
                        // already true while the ad is being launched.
                        AdManager.getInstance().isFullScreenAdShowing = true;
                        // Ads served through the mediation adapter class named here are shown
                        // directly on the calling activity with the earned-reward listener. Every
                        // other ad is shown by starting AdMobAdActivity with adType "rewardVideo",
                        // and AdStart is reported only on that path.
                        if (rewardedVideoAd != null && rewardedVideoAd.getResponseInfo() != null && rewardedVideoAd.getResponseInfo().getMediationAdapterClassName() != null && rewardedVideoAd.getResponseInfo().getMediationAdapterClassName().equals("com.google.ads.mediation.unity.UnityAdapter")) {
                            rewardedVideoAd.show(activity, userEarnedRewardListener);
                        } else {
                            PelradexSDK.getInstance(context).isShowingChildActivity = true;
                            Intent intent = new Intent(context, AdMobAdActivity.class);
                            intent.putExtra("adType", "rewardVideo");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PelradexSDK.getInstance(context).getAdCallbacks().AdStart("rewardVideo");
                            context.startActivity(intent);
                        }
                    } else {
                        // No ImproveDigital selection and no held ad: the failure is reported and
                        // any selected priority config is marked as having no fill. Here the
                        // manager comes from AdMobManager.getInstance() rather than the
                        // adMobManager field.
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                        AdEvents.rewardVideoDidNotDisplay(context);
                        if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                            AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AdEvents.rewardVideoDidNotDisplay(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }
        });
    }

    /**
     * Enables the module and stores the default ad unit id and targeting used by later requests;
     * calling it again replaces both. It loads nothing itself, since loading waits for request.
     */
    public void start(Context context, String rewardVideoAdUnitId, Map<String, String> adMobRewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks) {
        try {
            this.adMobRewardVideoCustomTargeting = adMobRewardVideoCustomTargeting;
            this.rewardVideoAdUnitId = rewardVideoAdUnitId;
            isRewardVideoModuleEnabled = true;
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }
}
