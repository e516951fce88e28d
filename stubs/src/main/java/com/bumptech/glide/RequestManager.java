// Stand-in for Glide (image loading library served only as an AAR): starts a request for a URL.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(context, url);
    }

    public RequestBuilder<Drawable> load(android.net.Uri uri) {
        return load(String.valueOf(uri));
    }

    /** Tells the target its image is let go; a fetch still running is not stopped. */
    public void clear(com.bumptech.glide.request.target.Target<?> target) {
        if (target != null) {
            target.onLoadCleared(null);
        }
    }
}
