/*
 * Passes on three outcomes: an image loaded to a local path, a failed load with its error code,
 * and the end of preloading. When a listener is set, the call is forwarded unchanged and nothing
 * else happens. Without a listener, the outcome becomes a message to a Unity method on the
 * "PelradexSDK" object. Image contexts are serialized with Gson and reparsed, so they nest in that
 * message as JSON objects.
 */
package io.pelradex.sdk.utils.images;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes image load results to the listener when one is set, otherwise to the Unity object
 * "PelradexSDK".
 */
public class ImageLoadCallbacks {
    /**
     * Null when the no-argument constructor is used, which selects the Unity route for every
     * method.
     */
    private OnImageLoadListener imageLoadListener;

    public ImageLoadCallbacks() {
    }

    public ImageLoadCallbacks(OnImageLoadListener imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    public void imageLoadSuccess(String localPath, ImageContext imageContext) {
        if (imageLoadListener != null) {
            imageLoadListener.ImageLoadSuccess(localPath, imageContext);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("localPath", localPath);
            // For a null imageContext Gson produces "null", which JSONObject cannot parse; the
            // JSONException is logged and no message is sent.
            json.put("imageContext", new JSONObject(new Gson().toJson(imageContext)));
            send("ImageLoadSuccess", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending ImageLoadSuccess: " + e.getMessage());
        }
    }

    public void imageLoadFailed(ImageContext imageContext, ErrorCodes errorCode) {
        if (imageLoadListener != null) {
            imageLoadListener.ImageLoadFailed(imageContext, errorCode);
            return;
        }
        try {
            JSONObject error = new JSONObject();
            // Only the id, name and message of the error code are sent, not its errorContext.
            error.put("id", errorCode.getId());
            error.put("name", errorCode.getName());
            error.put("message", errorCode.getMessage());
            JSONObject json = new JSONObject();
            json.put("imageContext", new JSONObject(new Gson().toJson(imageContext)));
            json.put("error", error);
            send("ImageLoadFailed", json.toString());
        } catch (JSONException e) {
            LoggingUtil.e("Error sending ImageLoadFailed: " + e.getMessage());
        }
    }

    public void imagePreLoadingCompleted() {
        if (imageLoadListener != null) {
            imageLoadListener.ImagePreLoadingCompleted();
            return;
        }
        // The Unity method is ImagePreloadingCompleted, with a lowercase l unlike the listener
        // method, and it gets an empty message.
        send("ImagePreloadingCompleted", "");
    }

    /**
     * Catching NoClassDefFoundError lets the SDK run without the Unity classes; in that case a
     * warning is logged and the result is dropped.
     */
    private static void send(String method, String message) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", method, message);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.w("Unity is not present, ImageLoadCallbacks could not reach the game");
        }
    }
}
