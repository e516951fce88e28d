/*
 * Turns splashscreen responses from JSON into PelradexSplashscreen objects and either shows them
 * at once in WebViewActivity or holds one delayable splashscreen until showSplashscreen is called.
 * A single shared instance keeps the context from its first creation and the one queued
 * splashscreen. When a second delayable splashscreen arrives, only the one with the higher or
 * equal priority is kept, and the drop is reported as an OverlayEvent. Every display path first
 * checks that the "splashScreens" feature is enabled, and the host app is told about availability
 * through the SDK's splash screen callbacks.
 */
package io.pelradex.sdk.splashscreen;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.OverlayEvent;
import io.pelradex.sdk.models.splashscreen.PelradexSplashscreen;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashscreenManager {
    private static final Object lock = new Object();
    /**
     * Double-checked locking on lock; volatile makes sure other threads never see a half-built
     * instance.
     */
    private static volatile SplashscreenManager mInstance = null;
    public static final String FEATURE_NAME = "splashScreens";
    /**
     * Fixed by whichever caller creates the instance first; contexts passed to later getInstance
     * calls are ignored.
     */
    private Context context;
    /**
     * Holds at most one delayable webView splashscreen; it stays set after being shown until
     * resetSplashscreen or setDelayedSplashscreen replaces it.
     */
    private PelradexSplashscreen delayedSplashscreen;

    private SplashscreenManager(Context context) {
        this.context = context;
    }

    public static SplashscreenManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new SplashscreenManager(context);
                }
            }
        }
        return mInstance;
    }

    public PelradexSplashscreen getDelayedSplashscreen() {
        return delayedSplashscreen;
    }

    /**
     * Missing keys leave the object's default values, and the whole JSON is kept as data so the
     * web view receives every field, not only the parsed ones.
     */
    public void processSplashscreenResponse(final JSONObject splashscreenResponse) {
        try {
            // create the splashscreen object and set the data values
            PelradexSplashscreen splashscreen = new PelradexSplashscreen();

            if (splashscreenResponse.has("campaignId")) {
                splashscreen.setCampaignId(splashscreenResponse.getInt("campaignId"));
            }
            if (splashscreenResponse.has("url")) {
                splashscreen.setUrl(splashscreenResponse.getString("url"));
            }
            if (splashscreenResponse.has("type")) {
                splashscreen.setType(splashscreenResponse.getString("type"));
            }
            if (splashscreenResponse.has("isDelayable")) {
                splashscreen.setDelayable(splashscreenResponse.getBoolean("isDelayable"));
            }
            if (splashscreenResponse.has("priority")) {
                splashscreen.setPriority(splashscreenResponse.getInt("priority"));
            }
            // set the whole response as aggregated data
            splashscreen.setData(splashscreenResponse.toString());

            // If the response has no "type", getType() is null and the NullPointerException is
            // caught below; types other than "assetBundle" and "webView" are ignored.
            if (splashscreen.getType().equals("assetBundle")) {
                // asset bundle splashscreens are not displayed

            } else if (splashscreen.getType().equals("webView")) {
                if (splashscreen.isDelayable()) {
                    // Only the first delayable splashscreen triggers splashScreenAvailable; a
                    // replacement in the else branch does not notify the app again.
                    if (delayedSplashscreen == null) {
                        // no splashscreen in queue
                        delayedSplashscreen = splashscreen;
                        PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenAvailable(delayedSplashscreen.getType());
                    } else {
                        // keep the delayed splashscreen with higher priority in the queue
                        OverlayEvent overlayEvent = new OverlayEvent(context);
                        overlayEvent.setDroppedSplashscreen();
                        // Ties favour the newcomer: with the queued priority 5 and the new one 5,
                        // the new one replaces it and the queued campaign id is reported as
                        // dropped.
                        if (splashscreen.getPriority() >= delayedSplashscreen.getPriority()) {
                            // new splashscreen has higher priority, dropping old splashscreen
                            overlayEvent.addCustomData("droppedSplashscreenId", delayedSplashscreen.getCampaignId());
                            overlayEvent.addCustomData("newSplashscreenId", splashscreen.getCampaignId());
                            delayedSplashscreen = splashscreen;
                        } else {
                            // dropping new splashscreen because it has lower priority than old
                            overlayEvent.addCustomData("droppedSplashscreenId", splashscreen.getCampaignId());
                            overlayEvent.addCustomData("newSplashscreenId", delayedSplashscreen.getCampaignId());
                        }
                        // The drop event is sent in both branches, whichever splashscreen loses.
                        PelradexSDK.getInstance(context).trackEvent(overlayEvent, null);
                    }
                } else {
                    displaySplashscreenView(splashscreen.getUrl(), splashscreen.getData());
                }
            }

        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With the feature disabled this does nothing, not even splashScreenNotAvailable, so callers
     * may get no callback at all.
     */
    private void displaySplashscreenView(String url, String data) {
        if (FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            try {
                // Set before starting the activity; SupportActivity.onDestroy clears this same
                // flag.
                PelradexSDK.getInstance(context).isShowingChildActivity = true;
                Intent i = new Intent(context, WebViewActivity.class);
                i.putExtra("webViewUrl", url);
                i.putExtra("eventName", "splashscreen");
                i.putExtra("eventData", data);
                // Needed because the stored context may not be an Activity, and starting an
                // activity from such a context requires a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } catch (NullPointerException e) {
                e.printStackTrace();
                PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
            }
        }
    }

    /**
     * Only sends a request event, with "type" added when it is not null; nothing is shown here.
     */
    public void requestSplashScreen(String type) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        OverlayEvent overlayEvent = new OverlayEvent(context);
        overlayEvent.setRequestSplashscreen();

        if (type != null) {
            overlayEvent.addCustomData("type", type);
        }
        PelradexSDK.getInstance(context).trackEvent(overlayEvent, null);
    }

    public void resetSplashscreen() {
        delayedSplashscreen = null;
    }

    public void setDelayedSplashscreen(PelradexSplashscreen splashscreen) {
        delayedSplashscreen = splashscreen;
    }

    public void showSplashscreen() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        // Shows the queued splashscreen without clearing it, so a second call shows the same one
        // again unless resetSplashscreen is called.
        if (delayedSplashscreen == null) {
            PelradexSDK.getInstance(context).getSplashScreenCallbacks().splashScreenNotAvailable();
        } else {
            displaySplashscreenView(delayedSplashscreen.getUrl(), delayedSplashscreen.getData());
        }
    }
}
