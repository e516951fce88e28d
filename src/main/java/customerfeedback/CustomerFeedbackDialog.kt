package customerfeedback

/**
 * Dialog listing the feedback reasons. The controller treats a null reason from its listener as no
 * reason provided.
 */
interface CustomerFeedbackDialog {

    /**
     * Show the dialog
     */
    fun show()

    /**
     * Set a listener that is used to trigger actions on certain events
     *
     * @param listener the listener to set
     */
    fun setListener(listener: DialogListener)

    /**
     * A listener to trigger actions on certain events
     *
     * @suppress
     */
    interface DialogListener {

        /**
         * Event to indicate that a reason was chosen
         */
        fun onReasonSelected(reason: Reason?)
    }
}
