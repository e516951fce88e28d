/*
 * A Picasso Callback that turns an image load result for one ImageAdView into listener events. It
 * reads the view's listener when the result arrives, so a destroyed view, whose listener is null,
 * gets no event.
 */
package com.zalnelia.sdk.ads.core.ui.AdView;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.squareup.picasso.Callback;

public class ImageAdViewCallback implements Callback {

    public final ImageAdView imageAdView;

    public ImageAdViewCallback(ImageAdView imageAdView) {
        this.imageAdView = imageAdView;
    }

    @Override
    public void onSuccess() {
        if (imageAdView.adViewListener != null) {
            imageAdView.adViewListener.onAdViewLoadFinished();
        }
    }

    @Override
    public void onError(Exception e) {
        if (imageAdView.adViewListener != null) {
            // The exception's message becomes the detail of the AssetDownload error.
            imageAdView.adViewListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AssetDownload,e.getMessage()));
        }
    }
}
