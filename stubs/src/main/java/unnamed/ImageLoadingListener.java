package unnamed;

import android.graphics.Bitmap;
import android.view.View;

/** Stand-in for the image-loading library's listener of one image load. */
public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, NativeAdRenderer failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
