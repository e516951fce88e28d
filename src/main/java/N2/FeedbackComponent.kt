package N2

/**
 * A part of a feedback report, sent as its text form.
 */
interface FeedbackComponent
