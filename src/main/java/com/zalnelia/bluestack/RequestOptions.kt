/*
 * Holds an app's targeting choices and copies them into a fresh Preference on each toPreference
 * call. Zero, null and GenderUnknown defaults are passed on as they are.
 */
package com.zalnelia.bluestack

import android.content.Context
import android.location.Location
import com.zalnelia.bluestack.util.Gender
import com.zalnelia.bluestack.util.Preference

/**
 * Targeting that an app hands to a load; the ad servers read it as a Preference.
 */
class RequestOptions @JvmOverloads constructor(
    private val context: Context? = null,
    val adChoicePosition: Int = 0,
    val age: Int = 0,
    val consentFlag: Int = 0,
    val location: Location? = null,
    val language: String? = null,
    val keyword: String? = null,
    val contentUrl: String? = null,
    val gender: Gender = Gender.GenderUnknown,
) {
    fun toPreference(): Preference {
        val preference = Preference()
        preference.setAdChoicePosition(adChoicePosition)
        preference.setAge(age)
        preference.setGender(gender)
        preference.setKeyword(keyword)
        preference.setLanguage(language)
        preference.setContentUrl(contentUrl)
        // setLocation needs a context, so a location given without one is dropped; consentFlag
        // only travels with a location.
        if (location != null && context != null) {
            preference.setLocation(location, consentFlag, context)
        }
        return preference
    }
}
