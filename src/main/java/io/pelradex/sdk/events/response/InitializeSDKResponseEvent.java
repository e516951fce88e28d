/*
 * Applies the three optional parts of the initializeSdk answer, each only when it is present. It
 * replaces the event manager's whitelist, passes a new subdomain to the SDK settings, and stores
 * the features object under "featuresInfo" before FeaturesUtil reads it back from storage. A part
 * missing from the answer leaves the state it governs as it was.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend's answer to initializeSdk. Its data may hold "whitelist", the only event names the
 * backend accepts (empty accepts all), "subDomain", the subdomain of the production address, and
 * "features", the SDK features switched on or off.
 */
public class InitializeSDKResponseEvent extends ResponseEvent {

    InitializeSDKResponseEvent(ResponseEvent responseEvent) {
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        // Unlike the other typed responses here, this one also keeps the response message.
        this.setMessage(responseEvent.getMessage());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for InitializeSDKResponseEvent");
        JSONArray whitelist = responseData.optJSONArray("whitelist");
        if (whitelist != null) {
            // Clearing first makes the list match the answer exactly: receiving ["a","b"] after
            // ["c"] leaves only a and b, and an empty array leaves the list empty.
            EventManager.getInstance(context).getWhitelistedEvents().clear();
            for (int i = 0; i < whitelist.length(); i++) {
                EventManager.getInstance(context).getWhitelistedEvents().add(whitelist.optString(i));
            }
        }
        if (responseData.has("subDomain")) {
            // Only the presence of the key is checked, so a present but empty value is still
            // passed on.
            PelradexConfigManager.getInstance(context).spil.setSubDomain(context, responseData.optString("subDomain"));
        }
        JSONObject features = responseData.optJSONObject("features");
        if (features != null) {
            // The features are stored before initFeaturesInformation runs, because that method is
            // given only the storage and Gson, not the object.
            PelradexSDK.getInstance(context).getStorageUtil().putString("featuresInfo", features.toString());
            FeaturesUtil.initFeaturesInformation(PelradexSDK.getInstance(context).getStorageUtil(), PelradexSDK.getInstance(context).getGson());
        }
    }
}
