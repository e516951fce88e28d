/*
 * Carries what a mediation adapter needs for one ad request. The sealed base reads typed targeting
 * values out of localParams once, at construction, so every subclass exposes the same fields.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import android.location.Location

import androidx.annotation.Keep

import com.zalnelia.bluestack.util.Gender

@Keep
sealed class MediationAdConfiguration(
    val context: Context,
    val serverParams: Map<String, String>,
    val localParams: Map<String, Any>,
    val timeoutInMillis: Int,
    val privacy: MediationPrivacyState? = null,
) {
    /**
     * Each safe cast yields null when the key is missing or holds another type; for example, an
     * age stored as the String "30" reads as null.
     */
    val age: Int? = localParams["age"] as? Int?

    val adChoicePosition: Int? = localParams["adChoicePosition"] as? Int?

    val consentFlag: Int? = localParams["consentFlag"] as? Int?

    val location: Location? = localParams["location"] as? Location?

    val language: String? = localParams["language"] as? String?

    val contentUrl: String? = localParams["contentUrl"] as? String?

    val gender: Gender? = localParams["gender"] as? Gender?

    val keyword: String? = localParams["keyword"] as? String?


}
