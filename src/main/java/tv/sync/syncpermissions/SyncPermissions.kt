/*
 * Lets code that holds only an application context request runtime permissions. The request method
 * drops permissions already granted, stores the observer, and starts SyncPermissionsActivity with
 * the rest. That activity answers with a broadcast that uses the action and extras keys from the
 * companion. The receiver, registered when the instance is built, checks the fixed request code,
 * passes the results to the observer and then clears it. getInstance keeps one instance, so
 * registration happens only when that instance is first created.
 */
package tv.sync.syncpermissions

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Utils class to request permissions directly from an application context
 */
class SyncPermissions private constructor(context: Context) : ISyncPermissions {


    /**
     * Only one observer is held. A second request made before the first answer arrives replaces
     * it.
     */
    private var observer: SyncPermissionsObserver? = null


    /**
     * Broadcast receiver to receive the permissions requests answer from the SyncPermissionsActivity
     */
    private val permissionsReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                SYNC_REQUEST_PERMISSION_ACTION -> {
                    intent.extras?.let { bundle ->
                        val requestCode = bundle.getInt(SYNC_PERMISSIONS_REQUEST_CODE_KEY, -1)
                        // getInt returns -1 when the code extra is missing, so such broadcasts are
                        // ignored.
                        if (requestCode != -1) {
                            if (requestCode == SYNC_PERMISSIONS_REQUEST_CODE) {
                                val permissions = bundle.getStringArray(SYNC_REQUEST_PERMISSIONS_KEY)
                                val grantResults = bundle.getIntArray(SYNC_REQUEST_PERMISSIONS_GRANT_RESULTS_KEY)
                                observer?.let { observer ->
                                    observer.handleRequestPermissionsResult(permissions, grantResults)
                                    // Cleared after one delivery, so a later matching broadcast
                                    // does not call the same observer twice.
                                    this@SyncPermissions.observer = null
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    init {
        // The context given to the first getInstance call is the one the receiver lives on.
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        ContextCompat.registerReceiver(
            context,
            permissionsReceiver,
            IntentFilter(SYNC_REQUEST_PERMISSION_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }


    /**
     * Wrapper of the Activity.requestPermissions method
     */
    override fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        activity.requestPermissions(permissions, requestCode)
    }


    /**
     * Request permissions directly from the application context.
     * This method starts one SyncPermissionsActivity in order to show the permissions request system dialog
     */
    override fun requestPermissions(applicationContext: Context, permissions: Array<String>, observer: SyncPermissionsObserver) {
        val permissionsToBeRequested = ArrayList<String>()

        for (permission in permissions) {
            // Example: for [CAMERA, RECORD_AUDIO] with CAMERA already granted, only RECORD_AUDIO
            // is requested.
            if (ContextCompat.checkSelfPermission(applicationContext, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToBeRequested.add(permission)
            }
        }

        // When every permission is already granted, no activity starts and the observer is never
        // called.
        if (permissionsToBeRequested.isNotEmpty()) {
            this.observer = observer
            val intent = Intent(applicationContext, SyncPermissionsActivity::class.java)
            intent.putExtra(SYNC_REQUEST_PERMISSIONS_KEY, permissionsToBeRequested.toTypedArray())
            intent.putExtra(SYNC_PERMISSIONS_REQUEST_CODE_KEY, SYNC_PERMISSIONS_REQUEST_CODE)
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(intent)
        }
    }


    companion object {

        const val SYNC_PERMISSIONS_REQUEST_CODE_KEY = "SYNC_PERMISSIONS_REQUEST_CODE_KEY"
        const val SYNC_REQUEST_PERMISSIONS_KEY = "SYNC_REQUEST_PERMISSIONS_KEY"
        const val SYNC_REQUEST_PERMISSIONS_GRANT_RESULTS_KEY = "SYNC_REQUEST_PERMISSIONS_GRANT_RESULTS_KEY"
        const val SYNC_REQUEST_PERMISSION_ACTION = "SYNC_REQUEST_PERMISSION_ACTION"

        const val SYNC_PERMISSIONS_REQUEST_CODE = 1000


        private var instance: SyncPermissions? = null

        fun getInstance(context: Context): SyncPermissions {
            if (instance == null) {
                instance = SyncPermissions(context)
            }
            // The non-null assertion holds because the branch above assigns instance when it is
            // null.
            return instance!!
        }
    }
}
