/*
 * Chooses a recording sample rate, preferring the device's reported output rate and otherwise
 * probing a fixed list with AudioRecord.getMinBufferSize.
 */
package tv.sync.syncmicrophone

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.os.Build

open class SyncMicrophoneHelper {
  companion object {
    fun getSampleRate(context: Context, channelCount: Int = 1): Int {
      val sampleRates = intArrayOf(8000, 11025, 16000, 22050, 44100)
      val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

      //try get OUTPUT_SAMPLE_RATE of device
      var fsAudioOutProperty = -1
      if (Build.VERSION.SDK_INT >= 17) {
        val strFs = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
        // toInt throws NumberFormatException if the property is not a plain integer.
        if (strFs != null) fsAudioOutProperty = strFs.toInt()
      }

      //otherwise take the last listed sample rate that AudioRecord supports
      if (fsAudioOutProperty < 0) for (i in sampleRates.indices) {
        val size = AudioRecord.getMinBufferSize(
          sampleRates[i], channelCount,
          AudioFormat.ENCODING_PCM_16BIT
        )
        // There is no break, so each later rate that succeeds replaces an earlier one.
        if (size > 0) {
          fsAudioOutProperty = sampleRates[i]
        }
      }

      // Returns -1 when there is no property and no listed rate gives a positive size.
      return fsAudioOutProperty
    }
  }
}
