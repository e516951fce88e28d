package Q2

import android.preference.PreferenceManager
import sdk.SasSdk

/**
 * The IAB US-privacy string that a consent tool stores in the app's default preferences.
 */
class UsPrivacyProvider private constructor() {
    @Suppress("DEPRECATION")
    val usPrivacyString: String
        get() = SasSdk.applicationContext
            ?.let { PreferenceManager.getDefaultSharedPreferences(it).getString("IABUSPrivacy_String", null) } ?: ""

    companion object {
        private val instance = UsPrivacyProvider()

        @JvmStatic
        fun getInstance(): UsPrivacyProvider = instance
    }
}
