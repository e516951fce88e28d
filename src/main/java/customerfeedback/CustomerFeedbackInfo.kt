/*
 * Holds the fields of a feedback report about one ad. Most ids are read on demand from the extra
 * parameters as strings. The GDPR pair is derived from the consent string stored for the identity;
 * the other derived fields are fixed values or copies.
 */
package customerfeedback

import identity.Identity

/**
 * What a feedback report tells about the ad it concerns; the ad's ids come from its extra
 * parameters.
 */
data class CustomerFeedbackInfo(
    val pageId: String,
    val formatId: Int,
    val keywords: String?,
    val currentAdFormatType: Int,
    val requestedFormatId: Int,
    val insertionId: String,
    val extraParameters: Map<String, *>?,
    val libraryVersion: String,
    val osName: String,
    val osVersion: String,
    val allowPersonalization: Boolean,
    val customIdentifier: Identity,
    val siteId: Int,
) {
    class GdprData(val gdpr: String, val consent: String)

    /**
     * A null map or an absent key gives the empty string. Any other value becomes text through
     * toString, so the number 42 reads as "42".
     */
    private fun extra(key: String): String = extraParameters?.get(key)?.toString() ?: ""

    val creativeId: String get() = extra("creativeId")
    val lineItemId: String get() = extra("lineItemId")
    val advertiserId: String get() = extra("advertiserId")
    val extRequestId: String get() = extra("extRequestId")
    val travisId: String get() = extra("travisId")
    val requestId: String get() = extra("requestId")
    val sellingAgentId: String get() = extra("sellingAgentId")
    val imp3perr: String get() = extra("imp3perr")
    val impressionId: String get() = insertionId
    val isPrimary: Boolean get() = true
    val crashReport: String get() = ""
    val errorReport: String get() = ""
    val pageUrl: String get() = ""
    /**
     * With a stored TCF string the flag is "1" and consent is that string. Without one, the flag
     * is "0" and consent is empty.
     */
    val gdprData: GdprData
        get() = customIdentifier.gdpr.let { GdprData(if (it != null) "1" else "0", it?.string ?: "") }
}
