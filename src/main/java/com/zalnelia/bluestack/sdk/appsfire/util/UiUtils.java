package com.zalnelia.bluestack.sdk.appsfire.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.zalnelia.bluestack.sdk.appsfire.global.AppsfireConstants;
import com.zalnelia.bluestack.sdk.appsfire.model.AppsfireLanguage;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UiUtils provides utility functions related to UI, including
 * - dpToPx
 * - getting device orientation (e.g. Landscape/Portrait)
 * - download and store images in the cache directory
 *
 */
public class UiUtils {

    private static UiUtils instance;
    private HashMap stringCache = new HashMap();
    private HashMap fileCache = new HashMap();
    /**
     * The handler is bound to the main looper at construction, so every post below runs on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HashMap languageStrings;


    UiUtils() {
        super();
    }

    /**
     * Converts DP pixels to device specific pixels.
     *
     * @param dp the DP amount of pixels
     * @param context the current context
     *
     * @return the amount of pixels for this device
     */
    public static int dpToPx(int dp, Context context) {
        if(context == null) {return 0;}

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Pixels are dp scaled by densityDpi / 160 and truncated. For example, 10 dp at 480 dpi
        // gives 30 px, while 1 dp at 120 dpi gives 0.75, which becomes 0. A null context yields 0.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Gets the current device orientation.
     *
     * @param context the current context
     *
     * @return the device orientation (see {@link android.content.pm.ActivityInfo})
     */
    public static int getOrientation(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        Activity activity = (Activity) context;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Rotation alone does not tell portrait from landscape, because it counts from the
        // device's natural orientation. If the screen is taller than wide at rotation 0 or 180 (or
        // wider than tall at 90 or 270), the natural orientation is portrait; otherwise it is
        // landscape, and each rotation maps to the other orientation.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            switch(rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            switch(rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * Creates a StateListDrawable for use as a button background.
     *
     * @param cornerRadius the radius of the corners
     *
     * @return the created StateListDrawable
     */
    public static StateListDrawable createButtonBackground(int cornerRadius) {

        StateListDrawable states = new StateListDrawable();

        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.WHITE);
        normal.setCornerRadius(cornerRadius);
        // The stroke width is in raw pixels, not dp.
        normal.setStroke(2, Color.BLACK);

        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(Color.LTGRAY);
        pressed.setCornerRadius(cornerRadius);
        pressed.setStroke(2, Color.BLACK);

        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so the pressed entry must be added before the default one or it would never be
        // shown.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);

        return states;

    }

    /**
     * Creates a StateListDrawable for use as a button background.
     *
     * @param color the color to use for the background
     * @param cornerRadius the radius of the corners
     *
     * @return the created StateListDrawable
     */
    public static StateListDrawable createTintedBackground(int color, int cornerRadius) {

        StateListDrawable states = new StateListDrawable();

        GradientDrawable normal = new GradientDrawable();
        normal.setColor(color);
        normal.setCornerRadius(cornerRadius);

        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(color);
        pressed.setCornerRadius(cornerRadius);
        // An alpha of 80 out of 255 is about 31% opacity, which dims the pressed state of the same
        // color.
        pressed.setAlpha(80);


        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);

        return states;

    }

    /**
     * Creates a view representing a video.
     *
     * @param context the current context
     * @param videoFile the media data of the video
     * @param loop unused
     * @param previewBitmap unused
     *
     * @return the view that represents the video
     */
    public static View createVideoView (Context context, String videoFile, int loop, Bitmap previewBitmap){
        final BlurVideoView vv = new BlurVideoView(context, new VideoSettings(), Color.BLACK);
        vv.setVideoListener(new BlurVideoView.VideoListener() {

            @Override
            public void videoPrepared() {
                // start playing as soon as the video is ready
                vv.startPlayback();
            }

            @Override
            public void videoProgress(int progressPercentage) {

            }

            @Override
            public void videoCompleted() {

            }

            @Override
            public void videoResumed() {

            }

            @Override
            public void videoClicked() {

            }

            @Override
            public void videoPaused() {

            }

            @Override
            public void videoPlay(boolean isPlaying) {

            }

            @Override
            public void videoError() {

            }
        });
        // Playback starts from videoPrepared, so the view begins playing without any further call.
        vv.setMediaData(videoFile);
        return vv;
    }

    /**
     * Gets the singleton instance for this class.
     *
     * @return the instance to use.
     */
    public static UiUtils getInstance() {
        // The instance is created on first call and then shared.
        if(instance == null) {
            instance = new UiUtils();
        }

        return instance;
    }

    private String downloadToCache(Context context, String urlString) {

        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        String absolutePath = null;

        // check for protocol-padding and correct
        if(urlString.startsWith("//")) {
            // Protocol-relative URLs such as "//host/x.png" are prefixed with http.
            urlString = "http:" + urlString;
        }

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // Only status 200 writes a file. Any other status, and any Exception or Error below,
            // leaves absolutePath null, which callers treat as failure.
            if(connection.getResponseCode() != 200) {
                throw new Exception("Server Error, http response code: " + connection.getResponseCode());
            } else {
                connection.getInputStream();
                byte[] buffer = new byte[8192];
                in = connection.getInputStream();
                String fileName = sanitizeFileName(urlString);
                File outfile = new File(context.getCacheDir(), fileName);
                out = new FileOutputStream(outfile);

                int count;
                while((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }

                absolutePath = outfile.getAbsolutePath();

            }
        } catch (Error e) {

        } catch (Exception e) {

        } finally {
            try {

                if(out != null) {
                    out.close();
                }
                if(in != null) {
                    in.close();
                }
            } catch (IOException e) {
                /* do nothing */
            }

            if(connection != null) {
                connection.disconnect();
            }
        }

        return absolutePath;

    }

    public static String sanitizeFileName(String fileName) {

        // Runs of characters other than ASCII letters and digits are removed entirely, not
        // replaced.
        return fileName.replaceAll("[^a-zA-Z0-9]+", "");

    }

    private String loadLanguageJson(Context context) {
        try {
            // This returns null if the asset cannot be opened or read, and the JSONObject
            // constructor in loadLanguageMap then fails.
            InputStream in = context.getAssets().open("json/af_language.json");
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            return new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the localized texts from the bundled language file into {@link #languageStrings}.
     *
     * @param context the current context
     */
    public void loadLanguageMap(Context context) {
        String json = loadLanguageJson(context);

        try {
            // only load language data if not previously loaded
            if (languageStrings == null) {
                languageStrings = new HashMap();
                JSONObject langData = new JSONObject(json);

                JSONArray languageKeys = langData.names();
                for (int i =0; i< languageKeys.length() ; i++) {
                    // Each top-level key must hold an object with the download, yes and no texts.
                    // A missing text raises a JSONException and stops loading the remaining keys.
                    JSONObject langMap = langData.getJSONObject(languageKeys.getString(i));
                    String downloadNowText = langMap.getString(AppsfireConstants.downloadNowKey);
                    String yesText = langMap.getString(AppsfireConstants.yesButtonText);
                    String noText = langMap.getString(AppsfireConstants.noButtonText);

                    AppsfireLanguage languageMap = new AppsfireLanguage(yesText, noText, downloadNowText);
                    languageStrings.put(languageKeys.getString(i), languageMap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String removeQuestionMarks(String question) {
        // This strips the ASCII question mark, the inverted Spanish one and the Arabic one.
        return question.replaceAll("\\?", "").replaceAll("\\¿", "").replaceAll("\\؟","");
    }

    private class ImageDownloadTask implements Runnable {

        private final Context context;
        private final String urlString;
        private LoadCallback callback;

        ImageDownloadTask(Context context, String urlString) {
            this.context = context;
            this.urlString = urlString;
        }

        private void notifySuccess(final String filePath) {
            // Posting to the main looper makes callbacks run on the UI thread, whichever thread
            // calls this.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null) {callback.onSuccess(filePath);}
                }
            });
        }

        private void notifyFailure(final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null) {callback.onFailure(e);}
                }
            });
        }

        public void execute(LoadCallback callback) {
            this.callback = callback;
            // Each download runs on its own new thread. Concurrent loads of the same URL each
            // start a separate download.
            new Thread(this).start();
        }

        @Override
        public void run() {
            AdPreferences prefs = new AdPreferences(context);
            try {

                String path = downloadToCache(context, urlString);

                if(path != null) {
                    String cacheKey =  sanitizeFileName(urlString);

                    // This records the downloaded path under the same sanitized key that loadImage
                    // looks up, so later loads skip the network.
                    prefs.putFileUri(cacheKey, path, false, false);

                    notifySuccess(path);
                }
                else {
                    notifyFailure(new Exception("failed to download image: " + urlString));
                }
            } catch (Exception e) {
                if(callback != null) {
                    notifyFailure(new Exception("failed to download image: " + urlString));
                }
            }
        }

    }

    /**
     * Loads the image from the cache, or downloads it from the given url and stores it in the cache directory.
     *
     * @param context the current context
     * @param urlString the url to download the image from
     * @param callback notified on the UI thread with the path to the cached file
     */
    public void loadImage(Context context, String urlString, final LoadCallback callback) {

        AdPreferences prefs = new AdPreferences(context);
        String cacheKey =  sanitizeFileName(urlString);
        // A stored path is used as is, without downloading again.
        final String path = prefs.getFileUri(cacheKey, false, false); //cache

        if(path == null) {
            new ImageDownloadTask(context, urlString).execute(callback);
        } else {
            // Cache hits are also delivered by posting to the UI thread, so the callback is never
            // run synchronously inside loadImage.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On a cache hit the callback is called without a null check, so it must be
                    // non-null here. The download path tolerates null.
                    callback.onSuccess(path);
                }
            });
        }
    }

    /**
     * Interface for callbacks for loadImage.
     */
    public interface LoadCallback {

        /**
         * Called on the UI thread if successful.
         *
         * @param filePath the path to the cached the image
         */
        void onSuccess(String filePath);

        /**
         * Called on the UI thread if failed.
         *
         * @param e the caused exception
         */
        void onFailure(Exception e);

    }

    /**
     * Computes the dominant hue and saturation of the image.
     *
     * This method is targeted towards images with dominant distinctive hues, such as icons.
     *
     * @param bitmap The image to compute the stats for
     * @return a float array of size 3 containing [ hue_mean, saturation_mean, value_mean ]
     */
    public float[] getDominantColorHsv(Bitmap bitmap) {
        // 36 bins of 10 degrees each. Hue lies in [0, 360), so floor(hue / 10) gives an index from
        // 0 to 35; for example, hue 359.5 falls in bin 35.
        int bins = 360/10;		//number of bins for histogram[0..359]; we group into bins of 10
        int[] histogram = new int[bins];			//counts hue
        float[] huePartialSums = new float[bins];
        float[] saturationPartialSums = new float[bins];
        float[] valuePartialSums = new float[bins];

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pixels = new int[w*h];

        float hue, saturation, value;

        bitmap.getPixels(pixels, 0, w, 0,0, w, h);

        int dominantHueIndex = -1;						//dominant hue
        float[] hsv = new float[3];

        // Pixels are in row-major order, so every 16th entry is taken regardless of row
        // boundaries. A 100x100 bitmap gives 625 samples.
        for (int i = 0; i < pixels.length; i+=16) {		//sample every 16th pixel
            int color = pixels[i];

            //if alpha is at least 50%, include color
            if(Color.alpha(color)>=128) {
                Color.colorToHSV(color,hsv);

                //skip colors that are less than 35% saturation or 35% value to filter out pale/dark colors
                if(hsv[1]> 0.35f && hsv[2]> 0.35f) {
                    hue = hsv[0];
                    saturation = hsv[1];
                    value = hsv[2];
                    int hueBinIndex = (int) Math.floor(hue/10);
                    // Sums are kept per bin so that only the winning bin's means need to be
                    // computed at the end.
                    huePartialSums[hueBinIndex] += hue;
                    saturationPartialSums[hueBinIndex] += saturation;
                    valuePartialSums[hueBinIndex] += value;

                    histogram[hueBinIndex] += 1;

                    // The comparison is strict, so on a tie the bin that reached the count first
                    // stays dominant.
                    if (dominantHueIndex < 0 || histogram[hueBinIndex] > histogram[dominantHueIndex]) {		//keep track of the histogram bin with the highest count of pixels
                        dominantHueIndex = hueBinIndex;
                    }
                }
            }
        }

        // no dominant hue found, return 1 for all components
        if (dominantHueIndex < 0) {
            // This happens when no sample is at least half opaque and above both thresholds, such
            // as a fully transparent or greyscale image.
            float[] result = new float[3];
            result[0] = 1; result[1] = 1; result[2] = 1;
            return result;
        }

        // calculate mean hue, saturation and value for most common hue
        float[] result = new float[3];
        // This is the mean of the samples in the winning bin only. For example, hues 200, 204 and
        // 206 in bin 20 give 203.33.
        result[0] = huePartialSums[dominantHueIndex] / (float) histogram[dominantHueIndex];
        result[1] = saturationPartialSums[dominantHueIndex] / (float) histogram[dominantHueIndex];
        result[2] = valuePartialSums[dominantHueIndex] / (float) histogram[dominantHueIndex];

        return result;
    }

    public boolean isTablet(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    // Inches are pixels divided by the physical dpi. For example, 1080x1920 at 420
                    // dpi gives about 2.57 x 4.57 inches, a diagonal of about 5.24, so a phone.
                    float widthInches = metrics.widthPixels / metrics.xdpi;
                    float heightInches = metrics.heightPixels / metrics.ydpi;
                    double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
                    // The 6.5 inch diagonal is the only tablet test; density and the configuration
                    // are not used.
                    if (diagonalInches >= 6.5) {
                        // Device has a display size greater than or equal to 6.5 inches (tablet)
                        return true;
                    } else {
                        // Device has a display size smaller than 6.5 inches (phone)
                        return false;
                    }
                }
            }

        } catch (Exception | Error e) {

        }
        // This is reached when the window manager or display is null, or when anything above
        // throws.
        return false;
    }
}
