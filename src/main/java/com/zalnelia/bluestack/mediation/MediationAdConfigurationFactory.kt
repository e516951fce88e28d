/*
 * Builds the native-ad adapter configuration from server parameters and an optional Preference.
 * Server values are copied into one Bundle and targeting values into a second. The ad-choice
 * position is normalised into a NativeAdPreference, and the public entry point combines all three.
 */
package com.zalnelia.bluestack.mediation

import android.os.Bundle

import com.zalnelia.bluestack.nativead.NativeAdPreference
import com.zalnelia.bluestack.util.Gender
import com.zalnelia.bluestack.util.Preference

import org.json.JSONObject

object MediationAdConfigurationFactory {



    /**
     * Values 1, 2 and 3 pass through unchanged. Any other value, including the one from a null
     * Preference, becomes 4; for example, 0 or 7 both map to 4.
     */
    private fun getAdChoicePosition(templateConfig: Preference?): Int {
        return when(templateConfig?.adChoicePosition) {
            1-> 1
            2-> 2
            3-> 3
            else-> 4
        }
    }

    private fun mediationExtras(templateConfig: Preference?): Bundle {
        val bundle = Bundle()
        if (templateConfig == null)
            return bundle

        // An age of -1 is treated as unset and left out of the Bundle. Other ages are stored as
        // text, so 25 becomes "25".
        if (templateConfig.age != -1)
            bundle.putString(MediationExtras.AGE, "${templateConfig.age}" )

        bundle.putString(MediationExtras.LANGUAGE, templateConfig.language)
        bundle.putString(MediationExtras.KEYWORD, templateConfig.keyword)
        bundle.putString(
            MediationExtras.GENDER, when( templateConfig.gender) {
                Gender.GenderMale -> MediationExtras.GENDER_MALE
                Gender.GenderFemale -> MediationExtras.GENDER_FEMALE
                else -> MediationExtras.GENDER_UNKONOWN
            }
        )

        // Location is stored as a JSON string. With no location the value is "{}" rather than
        // absent, and with one it holds its lat and lon numbers.
        val jsonString = JSONObject()
        templateConfig.location?.let {
            jsonString.put(MediationExtras.LAT, it.latitude)
            jsonString.put(MediationExtras.LON, it.longitude)
        }
        bundle.putString(MediationExtras.LOCATION, jsonString.toString())
        bundle.putString(MediationExtras.CONTENT_URL, templateConfig.contentUrl)
        return bundle
    }

    /**
     * Copies every entry unchanged; an empty map gives an empty Bundle.
     */
    private fun serverParameters(parameter: HashMap<String, String>): Bundle {
        val bundle = Bundle()
        for ((key, value) in parameter) {
            bundle.putString(key, value)
        }
        return bundle
    }

    fun nativeAdMediationConfiguration( parameters: HashMap<String, String>,
                                        templateConfig: Preference?, isMuteVideo: Boolean = true): NativeAdMediationConfiguration {
        return NativeAdMediationConfiguration(
            serverParameters(parameters), mediationExtras(templateConfig),
            NativeAdPreference(adChoicePosition = getAdChoicePosition(templateConfig))
        )
    }







}
