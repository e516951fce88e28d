/*
 * Receives image load results in place of the Unity messages when passed to ImageLoadCallbacks;
 * each method matches one of that class's callbacks.
 */
package io.pelradex.sdk.utils.images;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnImageLoadListener {
    void ImageLoadSuccess(String localPath, ImageContext imageContext);

    void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode);

    void ImagePreLoadingCompleted();
}
