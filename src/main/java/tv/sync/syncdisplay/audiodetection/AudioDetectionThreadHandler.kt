/*
 * Runs audio processing on the given Looper's thread. A message whose what equals AUDIO_DATA must
 * carry a ByteArray in obj, which is passed to the processor; once destroy has run, such messages
 * are dropped.
 */
package tv.sync.syncdisplay.audiodetection

import android.os.Handler
import android.os.Looper
import android.os.Message

import tv.sync.syncdisplay.SyncCleanable

class AudioDetectionThreadHandler(
    private var processor: AudioDetectionProcessor?,
    looper: Looper
) : Handler(looper), SyncCleanable {
    companion object {
        const val AUDIO_DATA = 100
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            AUDIO_DATA -> processor?.process(msg.obj as ByteArray)
        }
    }

    override fun destroy() {
        processor = null
    }
}
