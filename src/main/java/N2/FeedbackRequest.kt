/*
 * Gathers every field of a report's request into one feedback component: identifiers and privacy
 * strings as text, privacy versions as typed enums, and applicability as flags. Only referer and
 * appKeywords may be null, so a caller must supply each of the others. Being a data class, its
 * equality and copy cover all of these fields.
 */
package N2

import T2.CcpaInfo
import U2.GppInfo
import Y2.TcfInfo
import app.device.DeviceInfo

/**
 * The request data of a feedback report: the ad's placement, the app, the device and the
 * privacy state.
 */
data class FeedbackRequest(
    val impressionId: String,
    val pageId: String,
    val formatId: Int,
    val referer: String?,
    val srcVersion: String,
    val appName: String,
    val appKeywords: String?,
    val appBundle: String,
    val osModel: String,
    val osVersion: String,
    val gdpr: String,
    val consent: String,
    val coppa: String,
    val iabConsentString: String,
    val gppVersion: GppInfo.GppVersion,
    val subjectToGpp: Boolean,
    val iabGppString: String,
    val gdprApplies: Boolean,
    val tcfVersion: TcfInfo.TcfVersion,
    val iabTcfString: String,
    val ccpaApplies: Boolean,
    val ccpaVersion: CcpaInfo.CcpaVersion,
    val usPrivacyString: String,
    val eventPriority: Priority,
    val hardwareType: DeviceInfo.DeviceType,
    val crashReport: String,
    val errorReport: String,
    val pageUrl: String,
) : FeedbackComponent {
    /**
     * Nested so that callers name it FeedbackRequest.Priority, as the eventPriority field does.
     */
    enum class Priority { PRIMARY, SECONDARY }
}
