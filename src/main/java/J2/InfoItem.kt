/*
 * Holds the identifiers of a reported ad as one feedback component, each kept as a string.
 */
package J2

import N2.FeedbackComponent

data class InfoItem(
    val creativeId: String,
    val lineItemId: String,
    val advertiserId: String,
    val extRequestId: String,
    val travisId: String,
    val requestId: String,
    val sellingAgentId: String,
    val imp3perr: String,
) : FeedbackComponent
