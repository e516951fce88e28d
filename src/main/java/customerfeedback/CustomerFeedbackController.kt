package customerfeedback

import app.device.TextSize
import android.view.View

/**
 * A controller that displays and coordinates the interaction of the button & dialog for customer feedback
 *
 * @suppress
 */
interface CustomerFeedbackController {

    /**
     * Set a listener that is used to trigger actions on certain events
     *
     * @param listener the listener to set
     */
    fun setListener(listener: Listener)

    /**
     * Get the view telling that the ad was closed
     *
     * @return the view telling that the ad was closed
     */
    fun getView(): View

    /**
     * Set the ad info parser that can be used to extract request information
     *
     * @param info the ad info parser of the current ad
     */
    fun setInfo(info: CustomerFeedbackInfo)

    /**
     * Set the metadata for the current ad
     *
     * @param metadata the current metadata
     */
    fun setMetadata(metadata: String?)

    /**
     * Show the feedback button
     */
    fun showButton()

    /**
     * Set the list of feedback reasons (for which customers can feedback on)
     *
     * @param reasons the list of reasons
     */
    fun setReasons(reasons: List<Reason>)

    /**
     * Hide the feedback button
     */
    fun hideButton()

    /**
     * Set the URL opened on clickthrough, in which "[metadata]" is replaced by the encoded metadata
     *
     * @param url the URL to open on clickthrough
     */
    fun setUrl(url: String)

    /**
     * Set the size of the button
     *
     * @param size the size of the button
     */
    fun setButtonSize(size: TextSize)

    /**
     * Get the button view
     *
     * @return the concrete view for the button
     */
    fun getButton(): View

    /**
     * A listener to trigger actions on certain events
     *
     * @suppress
     */
    interface Listener {

        /**
         * Event to indicate that the dialog was dismissed
         */
        fun onCustomerFeedbackDialogDismissed(reasonProvided: Boolean)

        /**
         * Fired as soon as the feedback button is clicked, before either dialog is built. For the
         * same click it comes before any onCustomerFeedbackDialogDismissed call.
         */
        fun onCustomerFeedbackDialogShow()
    }
}
