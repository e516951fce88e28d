// Stand-in for Glide (image loading library served only as an AAR): fetches and decodes the image
// on a background thread and hands it to the target on the main thread; a failed load shows nothing.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;

import java.io.InputStream;
import java.net.URL;

public final class RequestBuilder<T> {
    private final Context context;
    private final String url;

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Takes the transformations; the stand-in shows the image as it is.
     */
    public RequestBuilder<T> transform(com.bumptech.glide.load.resource.bitmap.BitmapTransformation... transformations) {
        return this;
    }

    public void into(ImageView view) {
        fetch(new CustomTarget<T>() {
            @Override
            public void onResourceReady(T resource, com.bumptech.glide.request.transition.Transition<? super T> transition) {
                view.setImageDrawable((Drawable) resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public <Y extends CustomTarget<T>> Y into(Y target) {
        fetch(target);
        return target;
    }

    @SuppressWarnings("unchecked")
    private void fetch(CustomTarget<T> target) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    main.post(() -> target.onResourceReady((T) drawable, null));
                }
            } catch (Exception ignored) {
            }
        }).start();
    }
}
