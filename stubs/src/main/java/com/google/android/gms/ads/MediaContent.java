// Stand-in for the Google Mobile Ads SDK (ad service): a native ad's main image or video (the
// stand-in's ads have none).
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public final class MediaContent {
    private final VideoController videoController = new VideoController();
    private Drawable mainImage;

    public VideoController getVideoController() {
        return videoController;
    }

    public Drawable getMainImage() {
        return mainImage;
    }

    public void setMainImage(Drawable mainImage) {
        this.mainImage = mainImage;
    }
}
