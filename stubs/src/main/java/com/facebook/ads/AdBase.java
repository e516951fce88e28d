// Stand-in for the Audience Network SDK (ad service, not rebuilt): the load of every format. A placement the setting
// `adnetwork.nofill` names, or a load with no bid, gets the no-fill error; any other is loaded
// on the main thread.
package com.facebook.ads;

import android.content.Context;

import adnetworkstub.AdNetworkStub;

public abstract class AdBase<L extends AdListener> implements Ad {
    final Context context;
    final String placementId;
    L listener;
    private boolean loaded;

    AdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public LoadAdConfig<L> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<L> config) {
        listener = config.listener;
        AdNetworkStub.post(() -> {
            if (config.bid == null || AdNetworkStub.isNoFill(placementId)) {
                listener.onError(this, new AdError("No fill"));
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
