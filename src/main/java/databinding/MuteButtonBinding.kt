/*
 * Inflates the mute-button layout and looks up its click area, icon container and both icons. A
 * missing id fails at once with an exception, and inflate is the only way to build one.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.callara.displaysdk.R

/**
 * The views of layout mute_button.
 */
class MuteButtonBinding private constructor(val root: View, val clickArea: View, val iconContainer: View, val mutedIcon: View, val unmutedIcon: View) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MuteButtonBinding {
            // Inflated unattached so the layout's own root comes back, while parent still supplies
            // the layout params. It is added to parent only when asked and parent is not null.
            val root = inflater.inflate(R.layout.mute_button, parent, false)
            if (attachToParent) parent?.addView(root)
            return MuteButtonBinding(
                root,
                root.findViewById<View>(R.id.click_area)!!,
                root.findViewById<View>(R.id.icon_container)!!,
                root.findViewById<View>(R.id.muted_icon)!!,
                root.findViewById<View>(R.id.unmuted_icon)!!,
            )
        }
    }
}
