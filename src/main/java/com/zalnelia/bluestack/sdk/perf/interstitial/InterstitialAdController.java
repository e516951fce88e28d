/*
 * Requests an interstitial, keeps the response, and shows it either through an InterstitialAd2
 * presenter or by launching the ad activity. Results come back on two channels. A
 * LocalBroadcastManager receiver on a per-instance action handles CLOSED and CLICKED, and
 * onRenderResult handles renderer events. Callers set targeting and a listener, call loadAd, call
 * show once the ad has loaded, and call destroy to release the receiver, timers and renderer.
 * Loaded, displayed and error callbacks are posted to the main looper, while clicked and dismissed
 * run on whichever thread delivered the event.
 */
package com.zalnelia.bluestack.sdk.perf.interstitial;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterStore;
import com.zalnelia.bluestack.renderer.AdCreativeEvent;
import com.zalnelia.bluestack.renderer.AdLoadErrorEvent;
import com.zalnelia.bluestack.renderer.GalveZoErrorEvent;
import com.zalnelia.bluestack.renderer.AdDismissed;
import com.zalnelia.bluestack.renderer.ClickEvent;
import com.zalnelia.bluestack.renderer.ExtendedRenderListener;
import com.zalnelia.bluestack.renderer.SourcedAdCreative;
import com.zalnelia.bluestack.renderer.ViewabilityAdCreative;
import com.zalnelia.bluestack.sdk.perf.AdIdHolder;
import com.zalnelia.bluestack.sdk.perf.AdListenerHolder;
import com.zalnelia.bluestack.sdk.perf.InterstitialAd2;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.InterstitialAdListener;
import com.zalnelia.bluestack.sdk.perf.request.AdRequestTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdAction;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.AdType;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.util.AdImpressionHandler;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory;
import com.zalnelia.bluestack.sdk.perf.util.MacroSubstitutor;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.UrlLauncher;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.DelayedTaskScheduler;

import java.sql.Timestamp;
import java.util.UUID;

public class InterstitialAdController implements Ad, ExtendedRenderListener {

    private static final AdPresenterStore adPresenterStore = DependencyProvider.INSTANCE.getAdPresenterStore();
    private Context context;
    private boolean displayed;

    /**
     * Set by the expiry timer and cleared by loadAd. It is consulted only when no presenter
     * exists.
     */
    private boolean expired = false;

    /**
     * Broadcast action the ad activity's intent carries, so broadcasts reach this instance's
     * receiver and no other.
     */
    private String eventAction;

    private String age;
    private Gender gender;
    private Location location;
    private String placementId;
    private AdRequestTask requestTask;
    private String zip;
    private String keyword;
    private AdImpressionHandler renderer;
    private Handler handler;

    private RequestAdResponse adResponse;
    private InterstitialAdListener listener;

    /**
     * Static, so it is shared by every controller and holds the response from the most recent show
     * that launched the activity.
     */
    public static RequestAdResponse currentAdResponse;
    /**
     * CLOSED clears the response and displayed, so a later loadAd is accepted and show needs a
     * fresh load. A null action, or any value other than CLOSED and CLICKED, is ignored.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            AdAction eventType = (AdAction) bundle.getSerializable("message");
            if (eventType != null)
                switch (eventType) {
                    case CLOSED:
                        adResponse = null;
                        displayed = false;
                        notifyDismissed();
                        break;
                    case CLICKED:
                        notifyClicked();
                        break;
                }
        }
    };

    private DelayedTaskScheduler expiryTimer;
    private InterstitialAd2 presenter;

    public InterstitialAdController(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        // Broadcast action unique to this instance
        eventAction = "com.zalnelia.bluestack.sdk.InterstitialAd-event-listener " + new Timestamp(System.currentTimeMillis()) + " " + UUID.randomUUID();
        LocalBroadcastManager.getInstance(this.context).registerReceiver(eventReceiver, new IntentFilter(
                eventAction));

        // Main-thread handler used to post listener callbacks and impression rendering.
        handler = new Handler(this.context.getMainLooper());
    }

    /**
     * Formats other than IMAGE and VIDEO are handed to InterstitialAd2. IMAGE and VIDEO go through
     * the ad activity.
     */
    private boolean isNonMediaFormat(RequestAdResponse adResponse) {
        return adResponse.getFormat() != AdFormat.IMAGE
                && adResponse.getFormat() != AdFormat.VIDEO;
    }

    private AdRequestTask.TaskListener createRequestCallback() {
        return new AdRequestTask.TaskListener() {
            @Override
            public void onTaskSucceed(final RequestAdResponse response) {
                // Any earlier presenter is destroyed before it is replaced, so at most one is
                // held.
                adResponse = response;
                if (presenter != null) {
                    presenter.destroy();
                    presenter = null;
                }
                // For presenter formats, presenter.show runs here at load time. The public show
                // method later only detaches the presenter.
                if (isNonMediaFormat(response)) {
                    presenter = InterstitialAd2.create();
                    PlacementType type = PlacementType.INTERSTITIAL;
                    // With the renderer, this controller is the listener and events arrive in
                    // onRenderResult. Without it, the holder carries eventAction and events arrive
                    // as broadcasts.
                    if (response.shouldUseRenderer()) {
                        AdListenerHolder holder = new AdListenerHolder(response, type, InterstitialAdController.this, null);
                        presenter.show(context, holder);
                    } else {
                        AdIdHolder holder = new AdIdHolder(response, type, eventAction, null);
                        presenter.show(context, holder);
                    }
                } else if (response.getExpire() > 0) {
                    expiryTimer = DelayedTaskScheduler.getInstance();

                    expiryTimer.schedule(response.getExpire() * 1000L, () -> {
                        markExpired();
                    });
                }
                // Loaded is reported on every success path, whichever display route was chosen.
                notifyLoaded();
            }

            private void markExpired() {
                expired = true;
                DebugLog.d("InterstitialAd", "InterstitialAd is expired");
            }

            @Override
            public void onTaskFailed(Exception e) {
                InterstitialAdController.this.notifyError(e);
            }
        };
    }

    /**
     * Cancelling the previous task first leaves only the newest request able to deliver a
     * response.
     */
    private void loadRequest() {
        if (requestTask != null)
            requestTask.cancel();
        requestTask = AdRequestTask.create(
                buildRequest(),
                createRequestCallback()
        );
        requestTask.start();
    }

    private RequestBuilder buildRequest() {
        AdPreferences prefs = new AdPreferences(context);
        // Ids recorded by saveSeenAdId after each launch go into the request.
        String seenAdIds = prefs.getSeenInterstitialAdId();
        RequestBuilder builder = new RequestBuilder(context, placementId, seenAdIds);
        if (location != null) {
            builder.setLatitude(location.getLatitude());
            builder.setLongitude(location.getLongitude());
        }
        if (age != null)
            builder.setAge(age);
        if (gender != null)
            builder.setGender(gender);
        if (zip != null)
            builder.setZip(zip);
        if (keyword != null)
            builder.setKeyWord(keyword);
        // The requested ad size is the full screen in dp, with VAST and video enabled.
        int width = PerfUtils.getScreenWidthDP(context);
        int height = PerfUtils.getScreenHeightDP(context);
        builder.setAdSize(width, height);
        builder.enableVast();
        builder.enableVideo();
        builder.setSCWH();
        return builder;
    }

    /**
     * Not posted to the handler, so this runs on the broadcast or render thread.
     */
    private void notifyClicked() {
        if (listener != null)
            listener.onAdClicked(this);
    }

    private void notifyDismissed() {
        if (listener != null)
            listener.onInterstitialDismissed(this);
    }

    private void notifyDisplayed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInterstitialDisplayed(InterstitialAdController.this);
            }
        });
    }

    private void notifyLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded(InterstitialAdController.this);
            }
        });
    }

    private void notifyError(Exception exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(InterstitialAdController.this, exception);
            }
        });
    }

    /**
     * Any IllegalArgumentException from unregistering is ignored, so destroy does not fail here.
     */
    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public RequestAdResponse getAdResponse() {
        return this.adResponse;
    }

    public boolean hasAdResponse() {
        return adResponse != null;
    }

    /**
     * When a presenter exists, its own expiry state replaces the local flag.
     */
    public boolean isAdExpired() {
        if (presenter != null)
            return presenter.isExpired();
        return expired;
    }

    /**
     * Does nothing without a response or while already displayed. Cancelling the expiry timer
     * means a shown ad is never marked expired afterwards.
     */
    public void show() {
        if (!hasAdResponse() || displayed)
            return;

        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
        // The presenter path returns here without launching the activity. displayed is set later,
        // when SourcedAdCreative arrives.
        if (presenter != null) {
            presenter.detach(context);
            return;
        }

        currentAdResponse = adResponse;

        launchActivity(IntentFactory.createIntentForAdActivity(context, eventAction, null));
    }

    /**
     * Dispatches renderer events by runtime type. Unknown types are only logged.
     */
    @Override
    public void onRenderResult(AdCreativeEvent result) {
        if (result instanceof SourcedAdCreative) {
            displayed = true;
            notifyDisplayed();

        } else if (result instanceof AdLoadErrorEvent) {
            notifyError(((AdLoadErrorEvent) result).getException());

        } else if (result instanceof ViewabilityAdCreative) {
            // The response is copied to a local before posting, so the deferred render uses it
            // even if the field is cleared in between.
            RequestAdResponse adResponse = this.adResponse;
            if (adResponse == null) {
                DebugLog.d("InterstitialAd", "Ignoring impression event - ad response is null");
                return;
            }
            handler.post(() -> {
                renderAd(adResponse, result);
            });

        } else if (result instanceof ClickEvent) {
            if (this.adResponse == null) {
                DebugLog.d("InterstitialAd", "Ignoring click event - ad response is null");
                return;
            }
            // Macros in the click URL are substituted from the current response before launch.
            // Click trackers fire, and then the listener is notified.
            MacroSubstitutor substitutor = new MacroSubstitutor(this.adResponse);
            new UrlLauncher(substitutor).launchUrl(context, ((ClickEvent) result).getClickUrl(), this.adResponse.getClicktype());
            this.adResponse.callClickTrackers();
            notifyClicked();

        } else if (result instanceof AdDismissed) {
            // Same reset as a CLOSED broadcast.
            adResponse = null;
            displayed = false;
            notifyDismissed();

        } else if (result instanceof GalveZoErrorEvent) {
            notifyError(((GalveZoErrorEvent) result).getException());

        } else {
            DebugLog.d("InterstitialAd", "Received unknown event: " + result.getClass().getName());
        }
    }

    /**
     * After destroy no broadcasts arrive and no callbacks reach a listener. A new listener and a
     * new loadAd would be needed to use the controller again.
     */
    @Override
    public void destroy() {
        cancelRequest();
        unregisterReceiver();
        listener = null;
        adResponse = null;
        if (expiryTimer != null)
            expiryTimer.cancel();
        expiryTimer = null;
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (presenter != null)
            presenter.destroy();
    }

    /**
     * Ignored while an ad is displayed. Otherwise it drops the old response, expiry flag and timer
     * before requesting again.
     */
    @Override
    public void loadAd() {
        if (displayed)
            return;
        adResponse = null;
        expired = false;
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
        loadRequest();
    }

    private void cancelRequest() {
        if (requestTask != null)
            requestTask.cancel();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * The preferences write runs on a new background thread, so the caller does not block.
     */
    private void saveSeenAdId(final int adId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdPreferences prefs = new AdPreferences(context);
                prefs.addSeenInterstitialAdId(adId);
            }
        }).start();
    }

    private void launchActivity(Intent adIntent) {
        try {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context.
            if (!(context instanceof Activity))
                adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(adIntent);
            // Displayed state, the callback and the seen id are only recorded if startActivity
            // does not throw. ActivityNotFoundException leaves displayed false, drops the response
            // and reports the error.
            notifyDisplayed();
            displayed = true;
            saveSeenAdId(adResponse.getAdId());
        } catch (ActivityNotFoundException e) {
            adResponse = null;
            notifyError(e);
        }
    }

    /**
     * Creates a new impression web view and handler for each viewability event and stores it in
     * renderer, which destroy releases.
     */
    private void renderAd(RequestAdResponse adResponse, AdCreativeEvent result) {
        AdPreferences prefs = new AdPreferences(context);
        ImpressionWebView view = new ImpressionWebView(context);
        renderer = new AdImpressionHandler(context, adResponse, prefs, view);
        renderer.trackImpression(AdType.INTERSTITIAL, (ViewabilityAdCreative) result);
    }

}
