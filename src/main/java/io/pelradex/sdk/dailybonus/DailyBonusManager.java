/*
 * Stores the backend's daily bonus data as a raw string and opens its page in WebViewActivity when
 * the game asks. The page is shown only when the stored string parses and holds a "url"; otherwise
 * the game hears DailyBonusNotAvailable. Collecting sends a collectDailyBonus event through
 * trackEvent. The reward list reaches processRewardResponse, which turns it into JSON for the game
 * or reports a server error when the list is null.
 */
package io.pelradex.sdk.dailybonus;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The daily bonus: the backend's overlay response holds its page ("url") and data, kept under
 * "spilDailyBonusConfig" until the game shows it; collecting it asks the backend for the
 * rewards, which go to the game as DailyBonusReward.
 */
public class DailyBonusManager {
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads; the first caller's context is the one kept.
     */
    private static volatile DailyBonusManager mInstance;

    private final Context context;

    private DailyBonusManager(Context context) {
        this.context = context;
    }

    public static DailyBonusManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DailyBonusManager.class) {
                if (mInstance == null) {
                    mInstance = new DailyBonusManager(context);
                }
            }
        }
        return mInstance;
    }

    public void processDailyBonusResponse(String config) {
        // The string is stored as received and the game is told a webView bonus is available;
        // whether it holds a url is decided only in showDailyBonus.
        PelradexSDK.getInstance(context).getStorageUtil().putString("spilDailyBonusConfig", config);
        PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusAvailable("webView");
    }

    public void resetDailyBonusConfig() {
        // After removal getDailyBonusConfig gives null, so showDailyBonus reports the bonus as not
        // available until a new response is stored.
        PelradexSDK.getInstance(context).getStorageUtil().remove("spilDailyBonusConfig");
    }

    public String getDailyBonusConfig() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString("spilDailyBonusConfig", null);
    }

    public void showDailyBonus() {
        String config = getDailyBonusConfig();
        String url = null;
        try {
            // Text that does not parse and text without a "url" both leave url null and end on the
            // same not-available path.
            url = config == null ? null : new JSONObject(config).optString("url", null);
        } catch (JSONException ignored) {
        }
        if (url == null) {
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusNotAvailable();
            return;
        }
        // The SDK is marked as showing its own activity before the activity is started.
        PelradexSDK.getInstance(context).isShowingChildActivity = true;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webViewUrl", url);
        intent.putExtra("eventName", "dailybonus");
        // The whole stored string goes along as the event data, so the page receives everything
        // the backend sent and not just the url.
        intent.putExtra("eventData", config);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void collectDailyBonus() {
        Event event = new Event(context);
        event.setName("collectDailyBonus");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processRewardResponse(ArrayList<Reward> rewards) {
        // A null list, from an answer that could not be read, becomes DailyBonusServerError rather
        // than an empty reward message.
        if (rewards == null) {
            PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusError(io.pelradex.sdk.utils.error.ErrorCodes.DailyBonusServerError);
            return;
        }
        PelradexSDK.getInstance(context).getDailyBonusCallbacks().dailyBonusReward(PelradexSDK.getInstance(context).getGson().toJson(rewards));
    }
}
