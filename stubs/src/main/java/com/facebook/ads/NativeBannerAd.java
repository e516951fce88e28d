// Stand-in for the Audience Network SDK (ad service, not rebuilt): a native banner ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, ImageView iconView) {
        register(view);
    }
}
