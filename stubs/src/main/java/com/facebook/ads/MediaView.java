// Stand-in for the Audience Network SDK (ad service, not rebuilt): the media of a native ad, a solid view.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

public class MediaView extends LinearLayout {
    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(60, 90, 160));
    }
}
