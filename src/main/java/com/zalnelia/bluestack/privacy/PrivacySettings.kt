/*
 * Keeps the user's opt-out and age-restriction flags in memory, backed by AdSharedPreferences.
 * Both flags read false until load is called. Each setter writes to storage first and changes the
 * in-memory flag only when that write call returns true, so a failed write leaves the old value
 * readable.
 */
package com.zalnelia.bluestack.privacy

import android.content.Context
import com.zalnelia.bluestack.util.AdSharedPreferences

class PrivacySettings {

    private var userOptOut: Boolean = false

    private var ageRestricted: Boolean = false

    fun load(context: Context) {
        val sharedPreferences = AdSharedPreferences.newInstance(context)
        userOptOut = sharedPreferences.isUserOptOut()
        ageRestricted = sharedPreferences.isAgeRestrictedUser()
    }

    fun setAgeRestricted(isAgeRestricted: Boolean, context: Context) {
        val sharedPreferences = AdSharedPreferences.newInstance(context)
        if (sharedPreferences.setIsAgeRestrictedUser(isAgeRestricted)) {
            ageRestricted = isAgeRestricted
        }
    }

    /**
     * Returns the cached flag, which matches storage only after load or a successful setter call.
     */
    fun isAgeRestricted(): Boolean {
        return ageRestricted
    }

    fun setUserOptOut(userOptOut: Boolean, context: Context) {
        val sharedPreferences = AdSharedPreferences.newInstance(context)
        if (sharedPreferences.setIsUserOptOut(userOptOut)) {
            this.userOptOut = userOptOut
        }
    }

    fun isUserOptOut(): Boolean {
        return userOptOut
    }

    /**
     * Opted-out or age-restricted users get no personal data in requests.
     */
    fun shouldRestrictData(): Boolean {
        return userOptOut || ageRestricted
    }
}
