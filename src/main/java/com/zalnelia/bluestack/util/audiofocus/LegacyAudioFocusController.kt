/*
 * Manages transient music-stream audio focus below API 26 by registering the controller itself as
 * the focus listener. Callbacks from AudioManager are re-posted to the main thread and forwarded
 * to the current listener. destroy() abandons focus and drops the listener.
 */
package com.zalnelia.bluestack.util.audiofocus

import android.media.AudioManager
import android.os.Handler
import android.os.Looper

import com.zalnelia.bluestack.util.DebugLog

internal class LegacyAudioFocusController(
    private val audioManager: AudioManager
) : AudioFocusController, AudioManager.OnAudioFocusChangeListener {

    private val handler = Handler(Looper.getMainLooper())

    private var listener: AudioManager.OnAudioFocusChangeListener? = null

    override fun setFocusChangeListener(listener: AudioManager.OnAudioFocusChangeListener?) {
        this.listener = listener
    }

    override fun onAudioFocusChange(focusChange: Int) {
        val focusListener = listener
        if (focusListener == null) {
            DebugLog.d(TAG, "onAudioFocusChange($focusChange) ignored: no listener")
            return
        }
        // The listener is read again when the post runs, so one cleared meanwhile, for example by
        // destroy(), receives nothing.
        handler.post {
            listener?.onAudioFocusChange(focusChange)
        }
    }

    override fun requestFocus() {
        if (listener == null) {
            DebugLog.d(TAG, "requestFocus() ignored: no listener set")
            return
        }

        // The controller registers itself, so abandonAudioFocus(this) in abandonFocus() refers to
        // this same registration.
        audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
    }

    override fun abandonFocus() {
        audioManager.abandonAudioFocus(this)
    }

    override fun destroy() {
        abandonFocus()
        // Clearing the listener also silences callbacks already posted to the handler.
        listener = null
    }

    private companion object {
        private const val TAG = "AudioFocusControllerForBelowApi26"
    }
}
