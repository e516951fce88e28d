/*
 * Keeps a process-wide key/value store of session and device information in the private
 * SharedPreferences file SYNC_PREF, and tells subscribed observers which key changed. initialize
 * must run first: until then preference and observers are null, so updates are not stored, reads
 * return null and subscriptions are ignored. Each write made by updateInformation is followed by
 * notifyInformationUpdated, and every method here holds the object's lock. toString renders all
 * stored entries as JSON object text, and destroy returns the object to its uninitialized state so
 * that initialize can run again.
 */
package tv.sync.syncdisplay.informations

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.Collections
import org.json.JSONObject
import tv.sync.syncdisplay.R
import tv.sync.syncwebview.Utils

object SyncInformations : SyncInformationsObservable {
    /**
     * These strings serve as SharedPreferences keys, as the key passed to observers, and as the
     * field names printed by toString.
     */
    const val APP = "app"
    const val SDK_VERSION = "sdk"
    const val APP_ID = "appId"
    const val SYNC_ID = "syncId"
    const val START_TIME = "startTime"
    const val CHANNEL_ID = "channelId"
    const val PROGRAM_ID = "programId"
    const val PROGRAM_TITLE = "programTitle"
    const val CAMPAIGN = "campaignId"
    const val TRIGGER = "trigger"
    const val AUDIOTRACK_ID = "trackId"
    const val REPORT_TOKEN = "reportToken"
    const val REPORT_URL = "reportUrl"
    const val PUSH_TYPE = "pushType"
    const val IDFA = "advertisingId"
    const val DEVICE_WIDTH = "deviceWidth"
    const val DEVICE_HEIGHT = "deviceHeight"
    const val OS_VERSION = "osVersion"
    const val ORIENTATION = "orientation"
    const val DEVICE_TYPE = "deviceType"
    const val IAB = "IABConsentString"
    const val ONLINE = "online"

    private var observers: MutableList<SyncInformationsObserver>? = null
    private var preference: SharedPreferences? = null
    private var isInitialized: Boolean = false


    @Synchronized
    fun initialize(context: Context, appId: String, syncId: String) {
        // Repeated calls before destroy do nothing, so startTime and the device values keep what
        // the first call stored.
        if (!isInitialized) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Screen size is stored in dp, and a null result from pxToDp is stored as 0.
            val Y = Utils.pxToDp(displayMetrics.heightPixels, displayMetrics.density) ?: 0
            val X = Utils.pxToDp(displayMetrics.widthPixels, displayMetrics.density) ?: 0
            val orientation =
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    "portrait"
                } else {
                    "landscape"
                }
            // Device type code: "8" for tablets, "7" otherwise
            val type = if (context.resources.getBoolean(R.bool.isTablet)) "8" else "7"
            preference = context.getSharedPreferences("SYNC_PREF", Context.MODE_PRIVATE)
            // All values go into one editor batch; apply updates the in-memory preferences at once
            // and writes the file asynchronously.
            preference
                ?.edit()
                ?.putString(APP, appId + "-" + tv.sync.syncdisplay.Utils.getApplicationName(context))
                ?.putString(SDK_VERSION, "3.2.1")
                ?.putString(APP_ID, appId)
                ?.putString(SYNC_ID, syncId)
                ?.putString(ORIENTATION,orientation)
                ?.putInt(DEVICE_WIDTH,X)
                ?.putInt(DEVICE_HEIGHT,Y)
                ?.putString(DEVICE_TYPE,type)
                ?.putString(OS_VERSION, Build.VERSION.RELEASE)
                ?.putString(START_TIME, System.currentTimeMillis().toString())
                ?.apply()
            // The observer list is created only here, which is why subscribe before initialize has
            // no effect.
            observers =
                Collections.synchronizedList(ArrayList<SyncInformationsObserver>())
            isInitialized = true
        }
    }

    @Synchronized
    fun updateInformation(key: String, value: Any?) {
        when (value) {
            null, is String -> {
                // A null value goes through putString, which removes the key. Other types, such as
                // Long, match no branch and are not written, but observers are still notified.
                preference?.edit()?.putString(key, value as String?)?.apply()
            }
            is Boolean -> {
                preference?.edit()?.putBoolean(key, value)?.apply()
            }
            is Int -> {
                preference?.edit()?.putInt(key, value)?.apply()
            }
            is Float -> {
                preference?.edit()?.putFloat(key, value)?.apply()
            }
        }
        // Observers run synchronously on the caller's thread while this object's lock is held.
        notifyInformationUpdated(key)
    }

    @Synchronized
    fun getInformation(key: String): String? {
        // Int, Boolean and Float entries, such as DEVICE_WIDTH and DEVICE_HEIGHT, are read as text.
        return preference?.all?.get(key)?.toString()
    }

    @Synchronized
    override fun subscribe(observer: SyncInformationsObserver) {
        // The same observer is registered at most once, so it is never notified twice for one
        // update.
        if (observers != null && !observers!!.contains(observer)) {
            observers?.add(observer)
        }
    }

    @Synchronized
    override fun unsubscribe(observer: SyncInformationsObserver) {
        if (observers != null && observers!!.contains(observer)) {
            observers?.remove(observer)
        }
    }

    @Synchronized
    override fun notifyInformationUpdated(key: String) {
        if (observers != null) {
            for (informationObserver in observers!!) {
                informationObserver.onInformationUpdated(key);
            }
        }
    }

    @Synchronized
    override fun toString(): String {
        var string = ""
        val preferencesList = preference?.all
        if (preferencesList != null) {
            for (entry in preferencesList.entries) {
                if (string.isNotEmpty()) {
                    string += ","
                }
                // Strings are escaped and quoted, while numbers and booleans are appended as-is,
                // for example {"appId":"a1","deviceWidth":360}; entry order follows the map
                // returned by getAll.
                string += if (entry.value is String) {
                    JSONObject.quote(entry.key) + ":" + JSONObject.quote(entry.value as String)
                } else {
                    JSONObject.quote(entry.key) + ":" + entry.value
                }
            }
        }
        return "{$string}"
    }

    @Synchronized
    fun destroy() {
        // Stored values remain in SYNC_PREF; only the in-memory references and the observer list
        // are dropped.
        observers?.clear()
        observers = null
        preference = null
        isInitialized = false
    }
}
