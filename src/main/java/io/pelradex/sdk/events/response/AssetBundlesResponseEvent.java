/*
 * Turns a generic response event into one carrying a list of asset bundles, then hands that list
 * to the asset bundle manager. The constructor decodes each element of the "assetBundles" array
 * with Gson and copies the header fields and response data from the incoming event. processData
 * forwards the list, so it relies on the constructor having run first.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.models.assetbundles.AssetBundle;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Asset bundles are parsed only for a "request" action (case and surrounding spaces ignored); for any
 * other action the list stays null.
 */
public class AssetBundlesResponseEvent extends ResponseEvent {
    /**
     * Stays null when the action is not a request or the data has no "assetBundles" key, and
     * processData passes that null on unchanged.
     */
    private ArrayList<AssetBundle> assetBundles = null;

    AssetBundlesResponseEvent(ResponseEvent responseEvent) {
        LoggingUtil.d("Received Asset Bundles Data: " + responseEvent.toJSONString(false));
        try {
            Gson gson = new Gson();

            if(responseEvent.getAction().toLowerCase().trim().equals("request")) {
                if(responseEvent.responseData.has("assetBundles")) {
                    assetBundles = new ArrayList<>();
                    JSONArray jsonArray = responseEvent.responseData.getJSONArray("assetBundles");
                    for(int i = 0; i < jsonArray.length(); i++) {
                        // Each element is turned back into JSON text so Gson can map it. A
                        // non-object element makes getJSONObject throw, which skips the header
                        // copy below.
                        AssetBundle assetBundle = gson.fromJson(jsonArray.getJSONObject(i).toString(), AssetBundle.class);
                        assetBundles.add(assetBundle);
                    }
                }
            }

            this.setName(responseEvent.getName());
            this.setType(responseEvent.getType());
            this.setAction(responseEvent.getAction());
            this.setMessage(responseEvent.getMessage());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<AssetBundle> getAssetBundles() {
        return assetBundles;
    }

    @Override
    public void processData(Context ctx) {
        LoggingUtil.d("Processing data for AssetBundlesResponseEvent");
            // This match ignores case and spaces, the same as the match used when parsing.
            if (this.getAction().toLowerCase().trim().equals("request")) {
                AssetBundlesManager.getInstance(ctx).processAssetBundles(this.assetBundles);
            }
    }
}
