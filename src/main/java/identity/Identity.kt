package identity

import android.content.Context
import android.preference.PreferenceManager

/**
 * The user's identifiers and consent strings. The consent strings are the IAB ones a consent tool
 * stores in the app's default preferences. No advertising-id service is bound here, so the
 * advertising id stays unavailable and ad tracking counts as limited.
 */
class Identity(context: Context, private val customIdentifier: String?) {

    class Consent(val string: String)

    class Gpp(val string: String, val sectionIds: String)

    @Suppress("DEPRECATION")
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext ?: context)

    val advertisingIdentifier: String? get() = null

    val isAdvertisingIdAvailable: Boolean get() = advertisingIdentifier != null

    val limitAdTracking: Boolean get() = !isAdvertisingIdAvailable

    /** The id sent as "ifa": the app's own identifier when it sets one. */
    val idfa: String? get() = customIdentifier

    val gdpr: Consent? get() = preferences.getString("IABTCF_TCString", null)?.let { Consent(it) }

    val usPrivacy: Consent? get() = preferences.getString("IABUSPrivacy_String", null)?.let { Consent(it) }

    val gpp: Gpp?
        get() = preferences.getString("IABGPP_HDR_GppString", null)
            ?.let { Gpp(it, preferences.getString("IABGPP_GppSID", "") ?: "") }
}
