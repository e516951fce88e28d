package tv.sync.syncmicrophone

/**
 * Chain of handlers: each default forwards to the next handler, and the call is dropped when no
 * next handler is set.
 */
abstract class AbstractMicrophoneHandler : Microphone {

  private var next: AbstractMicrophoneHandler? = null

  fun setNextHandler(next: AbstractMicrophoneHandler) {
    this.next = next
  }

  /**
   * Handle cleaning up microphone resources
   */
  open fun destroy() {
    next?.destroy()
  }

  /**
   * Set microphone delegate
   */
  open fun setDelegate(delegate: MicrophoneDelegate) {
    next?.setDelegate(delegate)
  }

  /**
   * Handle started microphone recording
   */
  override fun startRecording(sampleRate: Int, bufferSize: Int, channelCount: Int) {
    next?.startRecording(sampleRate, bufferSize, channelCount)
  }

  /**
   * Handle stop microphone recording
   */
  override fun stopRecording() {
    next?.stopRecording()
  }
}
