package com.zalnelia.bluestack.sdk.perf.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image views of the house ads: the ad-choice badge, icons and covers.
 */
public class AdChoiceImageView extends ImageView {

    public AdChoiceImageView(Context context) {
        super(context);
    }
}
