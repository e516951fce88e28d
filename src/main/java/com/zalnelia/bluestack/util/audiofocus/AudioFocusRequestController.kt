/*
 * Manages transient media audio focus on API 26 and above through a single cached
 * AudioFocusRequest. The request is built lazily on requestFocus() with the current listener,
 * which is called on the main thread. It is kept so that abandonFocus() releases that same
 * instance. Changing the listener abandons and drops the cache, and destroy() abandons and clears
 * both fields.
 */
package com.zalnelia.bluestack.util.audiofocus

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.annotation.RequiresApi

import com.zalnelia.bluestack.util.DebugLog

@RequiresApi(Build.VERSION_CODES.O)
internal class AudioFocusRequestController(
    private val audioManager: AudioManager
) : AudioFocusController {

    private var listener: AudioManager.OnAudioFocusChangeListener? = null
    private var focusRequest: AudioFocusRequest? = null

    override fun setFocusChangeListener(listener: AudioManager.OnAudioFocusChangeListener?) {
        this.listener = listener
        // The cached request carries the previous listener, so it is abandoned, dropped and rebuilt
        // on the next requestFocus().
        focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        focusRequest = null
    }

    override fun requestFocus() {
        // Without a listener no request can be built, so nothing is sent.
        if (listener == null) {
            DebugLog.d(TAG, "requestFocus() ignored: no listener set")
            return
        }

        // One request is built and reused, so abandonFocus() abandons the same instance that was
        // requested.
        val requestToSend = focusRequest ?: AudioFocusRequest.Builder(
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build()
            )
            .setOnAudioFocusChangeListener(listener!!, Handler(Looper.getMainLooper()))
            .build().also { focusRequest = it }

        audioManager.requestAudioFocus(requestToSend)
    }

    /**
     * The request is kept after abandoning, so a later requestFocus() reuses it with the same
     * listener.
     */
    override fun abandonFocus() {
        val currentRequest = focusRequest
        if (currentRequest == null) {
            DebugLog.d(TAG, "abandonFocus() ignored: no active focus request")
            return
        }

        audioManager.abandonAudioFocusRequest(currentRequest)
    }

    override fun destroy() {
        // Must run before focusRequest is cleared, since abandonFocus() needs it to find the
        // request.
        abandonFocus()
        listener = null
        focusRequest = null
    }

    private companion object {
        private const val TAG = "AudioFocusRequestController"
    }
}
