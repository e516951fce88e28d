/*
 * Records 16-bit PCM audio from the device microphone on a background MicrophoneThread and hands
 * each filled buffer to a delegate held through a weak reference. startRecording normalizes its
 * arguments, builds an AudioRecord and, only if it initializes, starts a thread with this object
 * subscribed as its observer. stopRecording unsubscribes, interrupts and joins that thread. Status
 * changes reach the delegate through onMicrophoneChange. startRecording, stopRecording and
 * setDelegate are overridden without calling super, so calls passed down the handler chain stop
 * here for those methods.
 */
package tv.sync.syncmicrophone

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.lang.ref.WeakReference

class BaseMicrophone(context: Context) : MicrophoneReadObserver, AbstractMicrophoneHandler() {

  private var audioRecord: AudioRecord? = null
  private var micThread: MicrophoneThread? = null
  private var delegate: WeakReference<MicrophoneDelegate>? = null
  private val context: WeakReference<Context> = WeakReference(context)

  override fun startRecording(sampleRate: Int, bufferSize: Int, channelCount: Int) {

    var validSampleRate = sampleRate
    var validChannelCount = channelCount

    if (sampleRate <= 0) {
      validSampleRate = SyncMicrophoneHelper.getSampleRate(this.context.get()!!)
    }

    // Any count outside 1..2 falls back to mono; for example, 0 or 6 both become 1.
    if (channelCount <= 0 || channelCount > 2) {
      validChannelCount = 1
    }

    val channelMask = if (validChannelCount == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO

    val validBufferSize = if (bufferSize <= 0) 8000 else bufferSize
    // getMinBufferSize can return a negative error code, and multiplying by 4 keeps it negative,
    // so maxOf then picks validBufferSize. Example: a minimum of 3584 becomes 14336, and with the
    // default 8000 the AudioRecord gets 14336 bytes.
    val minBufferSize = AudioRecord.getMinBufferSize(validSampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT) * 4
    val bufferSize = maxOf(validBufferSize, minBufferSize)

    // A second start while a record or thread exists is ignored without any status callback.
    if (this.audioRecord == null && this.micThread == null) {
      try {
        this.audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, validSampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        if (this.audioRecord?.state == AudioRecord.STATE_INITIALIZED) {
          // The thread reads validBufferSize bytes per call, not the possibly larger size given to
          // AudioRecord.
          this.micThread = MicrophoneThread(this.audioRecord!!, ByteArray(validBufferSize), validBufferSize)
          this.micThread?.subscribe(this)
          this.micThread?.start()
          this.delegate?.get()?.onMicrophoneChange(MicrophoneStatus.START)
        } else {
          // Resetting to null lets a later startRecording pass the guard above and try again.
          this.audioRecord?.release()
          this.audioRecord = null
          this.delegate?.get()?.onMicrophoneChange(MicrophoneStatus.ERROR)
        }
      } catch (error: IllegalArgumentException) {
        // The AudioRecord constructor throws this for invalid parameters; audioRecord stays null,
        // so a retry is possible.
        this.delegate?.get()?.onMicrophoneChange(MicrophoneStatus.ERROR)
      }
    }
  }

  override fun setDelegate(delegate: MicrophoneDelegate) {
    this.delegate = WeakReference(delegate)
  }

  override fun stopRecording() {
    if (this.audioRecord != null) {
      try {
        // The observer list is synchronized, so this waits for any callback already running, and
        // no data arrives after STOP.
        this.micThread?.unsubscribe(this)
        // Interrupting ends the read loop; join waits while the thread stops and releases the
        // AudioRecord itself, which is why the record is only dropped here.
        this.micThread?.interrupt()
        this.micThread?.join()
      } catch (e: IllegalStateException) {
      } catch (e: InterruptedException) {
      }
      this.audioRecord = null
      this.micThread = null
      this.delegate?.get()?.onMicrophoneChange(MicrophoneStatus.STOP)
    }
  }

  /**
   * This runs on the microphone thread, and data is the thread's reused buffer, which the next
   * read overwrites.
   */
  override fun onMicrophoneRead(data: ByteArray) {
    this.delegate?.get()?.handleMicrophoneData(data)
  }
}
