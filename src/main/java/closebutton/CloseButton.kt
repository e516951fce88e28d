package closebutton

import android.view.View

/**
 * A view facade for displaying a countdown button, which, after the countdown,
 * turns into a regular close button.
 */
interface CloseButton {

    /**
     * Returns a view this facade is based on.
     *
     * @return the view
     */
    val view: View

    /**
     * Sets a [View.OnClickListener] for the view.
     *
     * @param listener
     */
    fun setClickListener(listener: View.OnClickListener)

    /**
     * Sets a countdown text for the view.
     *
     * @param countdown a countdown string value
     */
    fun updateCountDownLabel(countdown: String)

    /**
     * Sets the close button image visibility.
     *
     * @param visible a flag for the visibility
     */
    fun displayCloseImage(visible: Boolean)
}
