/*
 * One process-wide instance holds the more-apps page that MoreAppsResponseEvent last stored and
 * opens it in WebViewActivity when the game asks. Without a page, the game gets
 * MoreAppsNotAvailable instead.
 */
package io.pelradex.sdk.ads.internal;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONObject;

/**
 * The more-apps page the backend offered ("url" and its data), until the game shows it.
 */
public class PelradexMoreAppsManager {
    private static final PelradexMoreAppsManager INSTANCE = new PelradexMoreAppsManager();

    public Object pelradexMoreAppsObject;
    public boolean isMoreAppsEnabled;

    public static PelradexMoreAppsManager getInstance() {
        return INSTANCE;
    }

    public void showMoreApps(Context context) {
        // Both the flag and a JSONObject are required, and a response that cleared the page also
        // sets the object to null, which fails instanceof.
        if (!isMoreAppsEnabled || !(pelradexMoreAppsObject instanceof JSONObject)) {
            PelradexSDK.getInstance(context).getMoreAppsCallbacks().MoreAppsNotAvailable("moreApps");
            return;
        }
        JSONObject moreApps = (JSONObject) pelradexMoreAppsObject;
        PelradexSDK.getInstance(context).isShowingChildActivity = true;
        Intent intent = new Intent(context, WebViewActivity.class);
        // Without a "url" key this extra would be null, but MoreAppsResponseEvent only stores data
        // that has one.
        intent.putExtra("webViewUrl", moreApps.optString("url", null));
        intent.putExtra("eventName", "moreapps");
        intent.putExtra("eventData", moreApps.toString());
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
        // start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
