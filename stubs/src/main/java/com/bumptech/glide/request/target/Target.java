// Stand-in for Glide (image loading library served only as an AAR): what a loaded image goes to.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

public interface Target<R> {
    void onLoadCleared(Drawable placeholder);
}
