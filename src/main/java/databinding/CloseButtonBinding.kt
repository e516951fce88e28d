/*
 * Inflates the close-button layout and looks up its button, countdown text and close image. A
 * missing id fails at once with an exception, and inflate is the only way to build one.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.callara.displaysdk.R

/**
 * The views of layout close_button.
 */
class CloseButtonBinding private constructor(val root: View, val closeButton: View, val countdownText: TextView, val closeImage: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CloseButtonBinding {
            // Inflated unattached so the layout's own root comes back, while parent still supplies
            // the layout params. It is added to parent only when asked and parent is not null.
            val root = inflater.inflate(R.layout.close_button, parent, false)
            if (attachToParent) parent?.addView(root)
            return CloseButtonBinding(
                root,
                root.findViewById<View>(R.id.close_button)!!,
                root.findViewById<TextView>(R.id.countdown_text)!!,
                root.findViewById<View>(R.id.close_image)!!,
            )
        }
    }
}
