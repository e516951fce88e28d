// Stand-in for the Audience Network SDK (ad service, not rebuilt): the texts of a native ad, named after its placement.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public abstract class NativeAdBase extends AdBase<NativeAdListener> {
    NativeAdBase(Context context, String placementId) {
        super(context, placementId);
    }

    void register(View view) {
        view.setOnClickListener(v -> listener.onAdClicked(this));
        listener.onLoggingImpression(this);
    }

    public String getAdvertiserName() {
        return "Advertiser " + placementId;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBodyText() {
        return "Ad of " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }
}
