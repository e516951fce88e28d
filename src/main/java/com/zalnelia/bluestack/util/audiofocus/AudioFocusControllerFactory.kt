/*
 * Picks the audio focus controller by API level: the AudioFocusRequest-based one from API 26, the
 * legacy listener-based one below.
 */
package com.zalnelia.bluestack.util.audiofocus

import android.media.AudioManager
import android.os.Build

internal object AudioFocusControllerFactory {

    @JvmStatic
    fun create(audioManager: AudioManager): AudioFocusController =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequestController(audioManager)
        } else {
            LegacyAudioFocusController(audioManager)
        }
}
