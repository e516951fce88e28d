/*
 * Key names and coded values for the targeting Bundle that MediationAdConfigurationFactory builds.
 * Gender is sent as a one-letter code, and location as a JSON string under LAT and LON.
 */
package com.zalnelia.bluestack.mediation

class MediationExtras {
    companion object {
        const val AGE = "age"
        const val LANGUAGE = "language"
        const val GENDER = "gender"
        const val GENDER_MALE = "M"
        const val GENDER_FEMALE = "F"
        const val GENDER_UNKONOWN = "U"
        const val LOCATION = "location"
        const val LAT = "lat"
        const val LON = "lon"
        const val KEYWORD = "keyword"
        const val CONTENT_URL = "contentUrl"
    }
}
