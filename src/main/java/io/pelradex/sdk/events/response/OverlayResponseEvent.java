/*
 * Handles overlay responses by action. For a show action, a daily bonus or splashscreen response
 * goes to its manager, and any other overlay name opens a web view screen. A notavailable action
 * triggers the matching not-available handling. The constructor keeps only the optional url
 * alongside the copied header fields and data.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;
import android.content.Intent;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

public class OverlayResponseEvent extends ResponseEvent {
    private String url;

    OverlayResponseEvent(ResponseEvent responseEvent) {
        try {
            if (responseEvent.responseData.has("url")) {
                // url stays null when absent, and the web view launch below then passes a null
                // extra.
                this.url = responseEvent.responseData.getString("url");
            }
            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void processData(Context ctx) {
        LoggingUtil.d("Processing data for OverlayResponseEvent");

        String action = this.getAction().toLowerCase().trim();
        // A null context skips the show handling entirely, since every branch needs it to reach a
        // manager or start an activity.
        if (action.equals("show") && ctx != null) {
            try{
                switch (this.getName().trim().toLowerCase()) {
                    case "dailybonus":
                        DailyBonusManager.getInstance(ctx).processDailyBonusResponse(this.responseData.toString());
                        break;
                    case "splashscreen":
                        SplashscreenManager.getInstance(ctx).processSplashscreenResponse(this.responseData);
                        break;
                    default:
                        PelradexSDK.getInstance(ctx).isShowingChildActivity = true;
                        Intent intent = new Intent(ctx, WebViewActivity.class);
                        intent.putExtra("webViewUrl", url);
                        intent.putExtra("eventName", this.getName());
                        intent.putExtra("eventData", this.responseData.toString());
                        // Needed because ctx may not be an Activity, and Android rejects starting
                        // an activity from another kind of context without a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        break;
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }


        } else if (action.equals("notavailable")) {
            if (this.getName().toLowerCase().equals("splashscreen")) {
                PelradexSDK.getInstance(ctx).getSplashScreenCallbacks().splashScreenNotAvailable();
            } else if (this.getName().toLowerCase().equals("dailybonus")) {
                // The configuration is reset before the callback runs.
                DailyBonusManager.getInstance(ctx).resetDailyBonusConfig();
                PelradexSDK.getInstance(ctx).getDailyBonusCallbacks().dailyBonusNotAvailable();
            }
        }
    }
}
