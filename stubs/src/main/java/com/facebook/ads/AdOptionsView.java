// Stand-in for the Audience Network SDK (ad service, not rebuilt): the ad-choices mark of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAdBase ad, View layout) {
        super(context);
        setText("AdChoices");
    }
}
