/*
 * Records in PelradexMoreAppsManager whether a more-apps page may be shown, and tells the game
 * with AdAvailable or AdNotAvailable. Only action "show" with a "url" key stores the data; any
 * other answer clears what an earlier answer stored.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The more-apps page the backend offers (action "show", data with its "url"), or none
 * ("notavailable").
 */
public class MoreAppsResponseEvent extends ResponseEvent {

    MoreAppsResponseEvent(ResponseEvent responseEvent) {
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for MoreAppsResponseEvent");
        if (getAction().toLowerCase().trim().equals("show") && responseData.has("url")) {
            // The whole data object is kept, so showMoreApps can send all of it to the page along
            // with the url.
            PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = responseData;
            PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = true;
            PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("moreApps");
        } else {
            // Both fields are cleared, so showMoreApps refuses the page whichever of the two it
            // finds unset.
            PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
            PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("moreApps");
        }
    }
}
