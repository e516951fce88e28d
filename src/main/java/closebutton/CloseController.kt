package closebutton

import android.view.View

/**
 * An MVC style controller for a close button with an optional countdown.
 *
 * @property view          an attached view
 */
interface CloseController {
    /**
     * A view for showing a close countdown and a close button.
     *
     * @return the view
     */
    val view: View

    /**
     * Listener for handling a controller close action.
     */
    fun interface CloseListener {
        /**
         * A callback for handling the actual close action. Override this when
         * an action should be taken when the close button is clicked.
         */
        fun onClose()
    }

    /**
     * Sets the view to visible.
     */
    fun showCloseButton()

    /**
     * Sets the view to invisible.
     */
    fun hideCloseButton()

    /**
     * Returns true if the countdown is over, otherwise false.
     *
     * @return true if the countdown is over, otherwise false
     */
    fun canClose(): Boolean

    /**
     * Resets all the controller timers.
     */
    fun reset()

    /**
     * Resumes all the controller timers.
     */
    fun resume()

    /**
     * Sets a [CloseListener] for the view.
     *
     * @param listener the listener to set
     */
    fun setListener(listener: CloseListener)
}
