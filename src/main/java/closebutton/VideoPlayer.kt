package closebutton

import android.view.View
import app.device.TextSize

/**
 * The contract of a video player.
 */
interface VideoPlayer {

    /**
     * The two states accepted by setPlaybackState, each reported together with the current
     * position in milliseconds.
     */
    enum class PlaybackState { PAUSED, PLAYING }

    /**
     * Listener for player events.
     */
    fun interface PlayerListener {
        /**
         * A callback for the player event.
         */
        fun onEvent()
    }

    /**
     * Sets the player view to visible.
     */
    fun show()

    /**
     * Sets the player view to invisible.
     */
    fun hide()

    /**
     * Returns true if the user is allowed to close the player,
     * otherwise false.
     *
     * @return a flag pointing to ability close.
     */
    fun canClose(): Boolean

    /**
     * Sets the playback state of the video.
     *
     * @param state the playback state
     * @param positionMs the current playback position
     */
    fun setPlaybackState(
        state: PlaybackState,
        positionMs: Long
    )

    /**
     * Sets the player listener.
     *
     * @param listener the listener to set
     */
    fun setPlayerListener(listener: PlayerListener)

    /**
     * Sets the config that can change the button text size.
     *
     * @param config the config
     */
    fun setConfig(config: TextSize)

    /**
     * Called when the video has ended.
     */
    fun onVideoEnded()

    /**
     * A view with the video player.
     *
     * @return The view.
     */
    val view: View
}
