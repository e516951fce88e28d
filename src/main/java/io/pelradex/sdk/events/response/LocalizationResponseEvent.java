/*
 * Carries a localization response. The constructor keeps the response data object and the header
 * fields. processData routes by action: a request's data goes to the localization manager, and a
 * notavailable action is reported through the SDK's localization callbacks.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.localization.LocalizationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

public class LocalizationResponseEvent extends ResponseEvent {
    private JSONObject localizationJSON;

    LocalizationResponseEvent(ResponseEvent responseEvent) {
        try {
            if (responseEvent.responseData != null) {
                // The same JSONObject instance as responseData is stored, so both fields refer to
                // one object.
                this.localizationJSON = responseEvent.responseData;
            }
            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processData(Context ctx) {
        LoggingUtil.d("Processing data for LocalizationResponseEvent");
        // After lowercasing and trimming, any action other than request or notavailable does
        // nothing.
        String action = this.getAction().toLowerCase().trim();

        if (action.equals("request")) {
            LocalizationManager.getInstance(ctx).processRequestLocalizationResponse(this.localizationJSON);
        } else if (action.equals("notavailable")) {
            PelradexSDK.getInstance(ctx).getLocalizationCallbacks().localizationNotAvailable();
        }
    }
}
