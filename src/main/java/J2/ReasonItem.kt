/*
 * Pairs a report reason's numeric id with its text as a feedback component.
 */
package J2

import N2.FeedbackComponent

data class ReasonItem(val id: Int, val reason: String) : FeedbackComponent
