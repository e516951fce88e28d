/*
 * Describes a mute toggle that reports requested state changes through a listener and exposes its
 * view.
 */
package mutebutton

import android.view.View
import app.device.TextSize

interface MuteControl {
    val view: View
    var muteControllerListener: ((Boolean) -> Unit)?
    var muted: Boolean
    fun hideIcon()
    fun showIcon()
    fun setMuteButtonSize(size: TextSize)
}
