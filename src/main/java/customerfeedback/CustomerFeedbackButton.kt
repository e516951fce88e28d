package customerfeedback

import android.view.View

/**
 * A button to get customer feedback
 *
 * @suppress
 */
interface CustomerFeedbackButton {

    /**
     * Get the button view
     *
     * @return the concrete view for the button
     */
    val view: View

    /**
     * Set click listener for the button
     *
     * @param listener the click listener to set
     */
    fun setClickListener(listener: View.OnClickListener)
}
