/*
 * Runs a dedicated thread that starts an AudioRecord, reads into one fixed buffer until
 * interrupted, and passes each successful read to subscribed observers. After the loop ends, the
 * same thread stops and releases the record.
 */
package tv.sync.syncmicrophone

import android.media.AudioRecord
import java.util.Collections

class MicrophoneThread(
  private var audioRecord: AudioRecord?,
  private val buffer: ByteArray,
  private val bufferSize: Int
) : Thread("SyncMicrophone-thread"), MicrophoneReadObservable {
  /**
   * Observer callbacks run while this list's lock is held, so subscribe and unsubscribe block
   * until the current notification finishes.
   */
  private val observers: MutableList<MicrophoneReadObserver> =
    Collections.synchronizedList(ArrayList())

  override fun subscribe(observer: MicrophoneReadObserver) {
    synchronized(observers) {
      if (!observers.contains(observer)) observers.add(observer)
    }
  }

  override fun unsubscribe(observer: MicrophoneReadObserver) {
    synchronized(observers) {
      if (observers.contains(observer)) observers.remove(observer)
    }
  }

  override fun notifyMicrophoneRead(data: ByteArray) {
    synchronized(observers) {
      for (observer in observers) {
        observer.onMicrophoneRead(data)
      }
    }
  }

  override fun run() {
    try {
      this.audioRecord?.startRecording()
      if (this.audioRecord != null && this.audioRecord?.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
        // The interrupt flag is only checked between reads, so a blocking read finishes before the
        // loop exits.
        while (!isInterrupted) {
          val bytesRead = this.audioRecord?.read(this.buffer, 0, bufferSize) ?: AudioRecord.ERROR
          if (bytesRead > 0) {
            // Every observer receives the same array instance on each pass.
            notifyMicrophoneRead(buffer)
          }
        }
      }
      // Cleanup also runs when recording never reached RECORDSTATE_RECORDING.
      this.audioRecord?.stop()
      this.audioRecord?.release()
      this.audioRecord = null
    } catch (e: InterruptedException) { }
  }
}
