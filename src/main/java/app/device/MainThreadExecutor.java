/*
 * Gives SDK code static access to shared objects: a handler bound to the main looper, one lazily
 * built HTTP client and the SDK's application context. It also offers small helpers that build on
 * these objects, and the private constructor means the class cannot be instantiated.
 */
package app.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import pixel.OmidScriptSink;
import sdk.HttpClientFactory;
import sdk.SasSdk;

/**
 * Shared helpers of the display SDK: the main-thread handler, the HTTP client and the application
 * context.
 */
public final class MainThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static OkHttpClient httpClient;

    private MainThreadExecutor() {
    }

    public static Handler get() {
        return HANDLER;
    }

    public static synchronized OkHttpClient getHttpClient() {
        // Synchronizing on the class makes concurrent first calls build a single shared client.
        if (httpClient == null) {
            httpClient = HttpClientFactory.INSTANCE.newClient(true);
        }
        return httpClient;
    }

    public static JSONObject toJson(HashMap<String, Object> fields) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : fields.keySet()) {
            // Each entry is copied as is. JSONObject.put with a null value removes the key, so
            // null entries are left out of the result.
            json.put(key, fields.get(key));
        }
        return json;
    }

    public static Context applicationContext() {
        return SasSdk.INSTANCE.getApplicationContext();
    }

    public static boolean isTv() {
        Context context = applicationContext();
        // Without an application context, the device counts as not a TV.
        if (context == null) {
            return false;
        }
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Sends each VAST error URL with its [ERRORCODE] macro replaced by code.
     */
    public static void fireErrorUrls(List<String> urls, int code, OmidScriptSink pixelManager) {
        for (String url : urls) {
            // With code 402, each [ERRORCODE] in a URL becomes 402; a URL without the macro is
            // sent unchanged.
            pixelManager.callPixel(url.replace("[ERRORCODE]", String.valueOf(code)), true);
        }
    }
}
