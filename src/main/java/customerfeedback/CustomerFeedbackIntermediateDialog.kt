package customerfeedback

/**
 * The first dialog of a report on an ad with DSA metadata: why this ad, or report it.
 */
interface CustomerFeedbackIntermediateDialog {
    fun setListener(listener: Listener)
    fun show()
    fun dismiss(notify: Boolean)

    interface Listener {
        fun onFeedbackRequested()
        fun onClickthrough()
        fun onDismissed()
    }
}
