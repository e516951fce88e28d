/*
 * Guards the next microphone handler with the RECORD_AUDIO runtime permission. If the permission
 * is granted, startRecording forwards at once. If SyncPermissionsHelper reports the permission as
 * requestable, the arguments are stored and a request is made through SyncPermissions with this
 * object as observer; a granted result then replays the stored arguments down the chain. The
 * delegate is kept weakly here for the permission callback and is also passed down the chain.
 */
package tv.sync.syncmicrophone

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference
import tv.sync.syncpermissions.SyncPermissions
import tv.sync.syncpermissions.SyncPermissionsHelper
import tv.sync.syncpermissions.SyncPermissionsObserver

class MicrophoneWithRecordPermission(context: Context) : AbstractMicrophoneHandler(), SyncPermissionsObserver {

  private val context: WeakReference<Context> = WeakReference(context)
  private var delegate: WeakReference<MicrophoneDelegate>? = null
  private var sampleRate: Int = 0
  private var bufferSize: Int = 0
  private var channelCount: Int = 0

  override fun startRecording(sampleRate: Int, bufferSize: Int, channelCount: Int) {
    if (this.isRecordAudioAllowed()) {
      super.startRecording(sampleRate, bufferSize, channelCount)
    } else if (this.canRequestRecordAudioPermission()) {
      // The stored values are replayed only after a grant; a later call before the result
      // overwrites them.
      this.sampleRate = sampleRate
      this.bufferSize = bufferSize
      this.channelCount = channelCount
      this.requestRecordAudioPermission()
    } else {
      Log.i(MicrophoneWithRecordPermission::class.java.name, "Cannot start recording")
    }
  }

  private fun isRecordAudioAllowed(): Boolean {
    this.context.get()?.let { ctx ->
      if (ContextCompat.checkSelfPermission(
          ctx,
          Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
      ) {
        return true
      }
    }
    // This also returns false once the context has been garbage-collected.
    return false
  }

  private fun canRequestRecordAudioPermission(): Boolean {
    this.context.get()?.let { ctx ->
      if (SyncPermissionsHelper.hasPermission(Manifest.permission.RECORD_AUDIO, ctx)) {
        return true
      }
    }
    return false
  }

  private fun requestRecordAudioPermission() {
    // This throws NullPointerException if the context has already been collected.
    val ctx = this.context.get()!!
    SyncPermissions.getInstance(ctx).requestPermissions(this.context.get()!!, arrayOf(Manifest.permission.RECORD_AUDIO), this)
  }

  override fun setDelegate(delegate: MicrophoneDelegate) {
    this.delegate = WeakReference(delegate)
    super.setDelegate(delegate)
  }

  override fun handleRequestPermissionsResult(
    permissions: Array<out String>?,
    grantResults: IntArray?
  ) {
    var permissionGranted = false
    if (permissions != null && grantResults != null) {
      // Only the first entry is checked. Example: permissions [RECORD_AUDIO] with grants
      // [PERMISSION_GRANTED] starts recording; an empty grants array gives false.
      permissionGranted = grantResults.isNotEmpty() &&
          grantResults[0] == PackageManager.PERMISSION_GRANTED

      if (permissions.isNotEmpty() &&
        permissions[0] == Manifest.permission.RECORD_AUDIO &&
        permissionGranted
      ) {
        super.startRecording(this.sampleRate, this.bufferSize, this.channelCount)
      }
    }

    // The delegate hears the outcome in every case, including null arrays, which report false.
    this.delegate?.get()?.onMicrophonePermissionStatus(permissionGranted)
  }
}
