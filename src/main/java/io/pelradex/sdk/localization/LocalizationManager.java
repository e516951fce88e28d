/*
 * Shared instance holding one locale's texts. The constructor seeds them from storage.
 * requestLocalization sends an event, and the reply later arrives through
 * processRequestLocalizationResponse, which replaces the held texts, caches them if asked and
 * notifies the game. cacheEnabled is taken from the most recent request, so a response is cached
 * or not according to the last requestLocalization call.
 */
package io.pelradex.sdk.localization;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's texts of one locale, from the backend's localization response
 * {"locale":"de","texts":{"key":"text"}}. With the cache on, they are kept in storage under
 * "spilLocalization".
 */
public class LocalizationManager {
    private static volatile LocalizationManager mInstance;

    private final Context context;
    /**
     * Starting as an empty object lets getLocalization run before anything is loaded.
     */
    private JSONObject localization = new JSONObject();
    private boolean cacheEnabled;

    private LocalizationManager(Context context) {
        this.context = context;
        try {
            // The "{}" default turns a missing key into an empty object. Stored texts are seeded
            // whatever cacheEnabled is, and unparsable ones leave the empty object in place.
            localization = new JSONObject(PelradexSDK.getInstance(context).getStorageUtil().getString("spilLocalization", "{}"));
        } catch (JSONException ignored) {
        }
    }

    public static LocalizationManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LocalizationManager.class) {
                if (mInstance == null) {
                    mInstance = new LocalizationManager(context);
                }
            }
        }
        return mInstance;
    }

    public void requestLocalization(String locale, boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        Event event = new Event(context);
        event.setName("requestLocalization");
        // A null locale falls back to the device language, for example "de".
        event.addCustomData("locale", locale != null ? locale : Locale.getDefault().getLanguage());
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processRequestLocalizationResponse(JSONObject response) {
        // A null response keeps the texts held so far and tells the game none are available.
        if (response == null) {
            PelradexSDK.getInstance(context).getLocalizationCallbacks().localizationNotAvailable();
            return;
        }
        localization = response;
        if (cacheEnabled) {
            PelradexSDK.getInstance(context).getStorageUtil().putString("spilLocalization", response.toString());
        }
        // optString gives "" when the response has no locale.
        PelradexSDK.getInstance(context).getLocalizationCallbacks().localizationAvailable(response.optString("locale"));
    }

    /**
     * The text of the key; for another locale than the one held, or a missing key, null, and the
     * backend hears of the missing key.
     */
    public String getLocalization(String key, String locale) {
        JSONObject texts = localization.optJSONObject("texts");
        // A null locale matches whatever locale is held.
        boolean sameLocale = locale == null || locale.equals(localization.optString("locale"));
        // The has check keeps a missing key from coming back as "". For example, with
        // {"locale":"de","texts":{"play":"Spielen"}} held, ("play","de") returns "Spielen", while
        // ("play","en") returns null and sends the event.
        if (texts != null && sameLocale && texts.has(key)) {
            return texts.optString(key);
        }
        Event event = new Event(context);
        event.setName("localizationKeyNotFound");
        event.addCustomData("key", key);
        event.addCustomData("locale", locale);
        PelradexSDK.getInstance(context).trackEvent(event, null);
        return null;
    }
}
