/*
 * Loads and shows a full-screen rewarded video ad and reports its life cycle to a
 * RewardedVideoListener. loadAd starts an AdRequestTask on a worker thread, and a successful
 * request stores the response, which makes isReady true. show then publishes that response through
 * InterstitialAdController.currentAdResponse and starts the ad activity. The activity reports back
 * through local broadcasts on an action string unique to this instance, and the receiver turns
 * them into reward, close and click callbacks. Loaded, appeared and error callbacks are posted to
 * the main looper because they can come from the worker thread; destroy cancels the request and
 * unregisters the receiver.
 */
package com.zalnelia.bluestack.sdk.perf.rewardedvideo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;

import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAdController;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.request.AdRequestTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdAction;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.sql.Timestamp;

public class RewardedVideoAd2 implements Ad {
    /**
     * Built per instance from a fixed prefix and the creation timestamp, and passed to the ad
     * activity so its broadcasts reach this receiver.
     */
    private String eventAction;
    private Context context;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents whose message extra is null are ignored, as are actions other than the three
            // handled below.
            AdAction adAction = (AdAction) intent.getExtras().getSerializable("message");
            if (adAction != null) {
                switch (adAction) {
                    case COMPLETED:
                        // A reward is reported only when both currency and amount are present. The
                        // amount string is parsed as a double, so amount "2.5" gives 2.5, while an
                        // unparsable amount posts a "No Reward" error instead.
                        if (response != null && response.getVideoSettings() != null &&
                                response.getVideoSettings().getAdvertiseReward() != null &&
                                response.getVideoSettings().getAdvertiseReward().getCurrency() != null
                                && response.getVideoSettings().getAdvertiseReward().getAmount() != null) {
                            try {
                                notifyRewardEarned(new VideoReward(response.getVideoSettings().getAdvertiseReward().getCurrency(), Double.parseDouble(response.getVideoSettings().getAdvertiseReward().getAmount())));
                            } catch (Exception e) {
                                notifyError(new Exception("No Reward"));
                            }
                        }
                        break;
                    case CLOSED:
                        // Clearing the response and the shown flag makes isReady false and lets
                        // loadAd request a new ad again.
                        response = null;
                        activityShown = false;
                        notifyClosed();
                        break;
                    case CLICKED:
                        notifyClicked();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private String placementId;
    private Gender gender;
    private String age;
    private String keyword;
    private Location location;
    private Handler handler;
    private AdRequestTask requestTask;
    private RequestAdResponse response;
    private boolean activityShown;
    private RewardedVideoListener listener;

    public RewardedVideoAd2(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        // Main-looper handler used to post listener callbacks that can be raised on the request
        // thread.
        handler = new Handler(context.getMainLooper());
        eventAction = "com.zalnelia.bluestack.sdk.InterstitialAd-event-listener " + new Timestamp(System.currentTimeMillis());
        // The receiver stays registered until destroy unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(eventAction));
    }

    private void notifyRewardEarned(VideoReward videoReward) {
        if (listener != null) {
            listener.onUserRewardEarned(videoReward);
        }
    }

    private void notifyClosed() {
        if (listener != null) {
            listener.onRewardedVideoClosed();
        }
    }

    private void notifyAppeared() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAppeared();
                }
            }
        });
    }

    private void notifyLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoLoaded();
                }
            }
        });
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // the receiver was not registered
        }
    }

    /**
     * Only silences the running task's callbacks; the request itself still runs to completion.
     */
    private void cancelRequest() {
        if (requestTask != null) {
            requestTask.cancel();
        }
    }

    @Override
    public void destroy() {
        cancelRequest();
        unregisterReceiver();
        response = null;
        listener = null;
    }

    @Override
    public void loadAd() {
        // No new request is made while the ad activity is showing; clearing the response first
        // makes isReady false until the new request succeeds.
        if (activityShown) {
            return;
        }
        response = null;
        requestAd();
    }

    private void markSeen(final int adId) {
        // Records the ad id on a separate thread; buildRequest later reads these stored ids and
        // passes them into the next RequestBuilder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdPreferences adPreferences = new AdPreferences(context);
                adPreferences.addSeenRewardedVideoAdId(adId);
            }
        }).start();
    }

    private void launchActivity(Intent intent) {
        try {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            notifyAppeared();
            activityShown = true;
            // response is non-null here because show only calls this method when isReady is true.
            markSeen(response.getAdId());
        } catch (ActivityNotFoundException e) {
            // no activity could show the ad
            response = null;
            notifyError(e);
        }
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setKeyword(String kw) {
        this.keyword = kw;
    }

    private void notifyClicked() {
        if (listener != null) {
            listener.onRewardedVideoClicked();
        }
    }

    public void show() {
        // Does nothing unless a loaded response exists and no ad activity is already showing.
        if (isReady() && !activityShown) {
            Intent intent = IntentFactory.createIntentForAdActivity(context, eventAction, null);
            // The response reaches the activity through this static field rather than the intent,
            // so it is set before the activity starts.
            InterstitialAdController.currentAdResponse = response;
            launchActivity(intent);
        }
    }

    public RequestAdResponse getResponse() {
        return response;
    }


    public boolean isReady() {
        return response != null;
    }

    private void notifyError(final Exception error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoError(error);
                }
            }
        });
    }

    private AdRequestTask.TaskListener createTaskListener() {
        return new AdRequestTask.TaskListener() {
            @Override
            public void onTaskSucceed(RequestAdResponse advertisement) {
                // Runs on the request thread; the response is stored before the loaded callback is
                // posted, so isReady is already true when the listener hears of it.
                RewardedVideoAd2.this.response = advertisement;
                notifyLoaded();
            }

            @Override
            public void onTaskFailed(final Exception error) {
                notifyError(error);
            }
        };
    }

    private void requestAd() {
        cancelRequest();
        RequestBuilder requestBuilder = buildRequest();
        requestTask = AdRequestTask.create(requestBuilder, createTaskListener());
        requestTask.start();
    }

    private RequestBuilder buildRequest() {
        AdPreferences adPreferences = new AdPreferences(context);
        // Previously seen rewarded video ad ids, stored by markSeen, passed as the third
        // RequestBuilder argument.
        String adType = adPreferences.getSeenRewardedVideoAdId();

        RequestBuilder requestBuilder = new RequestBuilder(context, placementId, adType);
        if (location != null) {
            requestBuilder.setLatitude(location.getLatitude());
            requestBuilder.setLongitude(location.getLongitude());
        }
        if (keyword != null) {
            requestBuilder.setKeyWord(keyword);
        }
        if (gender != null) {
            requestBuilder.setGender(gender);
        }
        if (age != null) {
            requestBuilder.setAge(age);
        }
        // Requests an ad sized to the full screen in dp, with video and VAST enabled.
        requestBuilder.setAdSize(PerfUtils.getScreenWidthDP(context), PerfUtils.getScreenHeightDP(context));

        requestBuilder.enableVideo();
        requestBuilder.enableVast();
        requestBuilder.setSCWH();
        return requestBuilder;
    }
}
