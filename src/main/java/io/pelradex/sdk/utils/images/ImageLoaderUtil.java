/*
 * Wraps a shared ImageLoader in a process-wide singleton for the SDK's images. Callers can load a
 * bitmap synchronously, look up the cached file for a URL, request an image asynchronously with
 * callbacks, or preload every image URL in the game data on a background AsyncTask. Results go to
 * the callbacks passed in or, when none are given, to those registered on PelradexSDK, which also
 * gets the preload-completed notice. The Context from the first getInstance call is kept for the
 * life of the instance.
 */
package io.pelradex.sdk.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.ImageEntry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.File;
import java.util.ArrayList;

import unnamed.ImageLoadingListener;
import unnamed.ImageLoader;
import unnamed.NativeAdRenderer;

public class ImageLoaderUtil {

    private static ImageLoaderUtil mInstance;

    private static final Object lock = new Object();

    private ImageLoader imageLoader;

    private Context context;

    private ImageLoaderUtil(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * The check inside the lock stops two threads racing on the first call from both constructing
     * an instance; a context passed after the first call is ignored.
     */
    public static ImageLoaderUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new ImageLoaderUtil(context);
                }
            }
        }
        return mInstance;
    }

    public void clearDiskCache() {
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
        } else {
            LoggingUtil.e("Error clearing disk cache!");
        }
    }

    /**
     * Returns null when no loader is set; the preloader makes this same synchronous call on its
     * worker thread.
     */
    public Bitmap getBitmapImage(String imageUrl) {
        Bitmap bitmap = null;

        if (imageLoader != null) {
            bitmap = imageLoader.loadImageSync(imageUrl);
        } else {
            LoggingUtil.e("Error loading bitmap!");
        }

        return bitmap;
    }

    public String getImageLocalPath(String url) {
        String path = null;
        try {
            if (imageLoader != null) {

                File file = imageLoader.getCachedFiles().get(url);

                if (file != null && file.exists()) {
                    path = "file://" + file.getAbsolutePath();
                    LoggingUtil.d("Request url " + url);
                    LoggingUtil.d("Local file path: " + path);
                }

            } else {
                LoggingUtil.e("Error retrieving image!");
            }

        } catch (Exception e) {
        }

        return path;
    }

    public void preloadImages() {
        ArrayList<String> urlList = new ArrayList();
        // Expects game data to be loaded already, because its maps and shop list are read without
        // null checks.
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();

        // bundles
        for (Bundle bundle : gameData.getBundlesMap().values()) {
            if (bundle.getImageUrl() != null)
                urlList.add(bundle.getImageUrl());
        }
        // items
        for (Item item : gameData.getItemsMap().values()) {
            if (item.getImageUrl() != null)
                urlList.add(item.getImageUrl());
        }
        // currencies
        for (Currency currency : gameData.getCurrenciesMap().values()) {
            if (currency.getImageUrl() != null)
                urlList.add(currency.getImageUrl());
        }
        // shop
        for (Tab tab : gameData.getShop()) {
            for (ImageEntry imageEntry : tab.getImageEntries()) {
                if (imageEntry.getImageUrl() != null)
                    urlList.add(imageEntry.getImageUrl());
            }
            for (Entry entry : tab.getEntries()) {
                for (ImageEntry imageEntry : entry.getImageEntries()) {
                    if (imageEntry.getImageUrl() != null)
                        urlList.add(imageEntry.getImageUrl());
                }
            }
        }
        // load the images one after another in the background
        new SynchronousImageDownloading(urlList).execute();
    }

    /**
     * A null imageLoadCallBacks sends the result to the callbacks registered on PelradexSDK.
     * Started and cancelled events are ignored, so a cancelled load reports nothing.
     */
    public void requestImage(final String url, final int id, final String imageType, final ImageLoadCallbacks imageLoadCallBacks) {
        if (imageLoader != null) {
            imageLoader.loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, NativeAdRenderer failReason) {
                    LoggingUtil.d("Image failed to download with reason: " + failReason.getType().name());
                    ImageLoadCallbacks callbacksLocal = imageLoadCallBacks == null ? PelradexSDK.getInstance(context).getImageLoadCallbacks() : imageLoadCallBacks;
                    // The failure carries an ImageContext with the request's id, type and URL, so
                    // the receiver can match it to its request.
                    callbacksLocal.imageLoadFailed(new ImageContext(id, imageType, url),
                            ErrorCodes.ImageLoadFailedError);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The path is looked up after loading completes and can still be null if no
                    // cached file exists for the URL.
                    String localPath = getImageLocalPath(url);
                    ImageContext imageContext = new ImageContext(id, imageType, url);
                    if (imageLoadCallBacks != null) {
                        imageLoadCallBacks.imageLoadSuccess(localPath, imageContext);
                    } else {
                        PelradexSDK.getInstance(context).getImageLoadCallbacks().imageLoadSuccess(localPath, imageContext);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            LoggingUtil.e("Error retrieving image!");
        }
    }

    /**
     * Non-static inner class so it can use the outer imageLoader and context.
     */
    class SynchronousImageDownloading extends AsyncTask<Void, Void, Void> {

        private ArrayList<String> urlList;

        SynchronousImageDownloading(ArrayList<String> list) {
            urlList = list;
        }

        @Override
        protected Void doInBackground(Void... v) {
            // URLs load one after another in list order, and each returned bitmap is discarded.
            for (int x = 0; x < urlList.size(); x++) {
                LoggingUtil.d("Preload url: " + urlList.get(x));
                imageLoader.loadImageSync(urlList.get(x));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask runs this on the main thread once doInBackground returns, so the notice
            // comes once, after the whole list has been processed.
            PelradexSDK.getInstance(context).getImageLoadCallbacks().imagePreLoadingCompleted();
        }
    }
}
