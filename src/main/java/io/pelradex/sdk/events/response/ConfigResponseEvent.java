/*
 * Wraps a configuration response: the constructor keeps the response data as a JSON string and
 * copies name, type and action, and processData hands that string to the config manager.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

public class ConfigResponseEvent extends ResponseEvent {
    private String configJSON;

    ConfigResponseEvent(ResponseEvent responseEvent) {
        try {
            JSONObject responseData = responseEvent.responseData;
            if (responseData != null) {
                // Stays null when there is no response data, and processData then passes that null
                // to the manager.
                this.configJSON = responseData.toString();
            }
            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getConfigJSON() {
        return this.configJSON;
    }

    @Override
    public void processData(Context ctx) {
        LoggingUtil.d("Processing data for ConfigResponseEvent");
        ConfigManager.getInstance(ctx).processConfigJSON(this.configJSON);
    }
}
