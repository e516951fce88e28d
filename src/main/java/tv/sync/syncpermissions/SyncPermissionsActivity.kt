package tv.sync.syncpermissions

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import tv.sync.syncpermissions.SyncPermissions.Companion.SYNC_PERMISSIONS_REQUEST_CODE
import tv.sync.syncpermissions.SyncPermissions.Companion.SYNC_PERMISSIONS_REQUEST_CODE_KEY
import tv.sync.syncpermissions.SyncPermissions.Companion.SYNC_REQUEST_PERMISSIONS_GRANT_RESULTS_KEY
import tv.sync.syncpermissions.SyncPermissions.Companion.SYNC_REQUEST_PERMISSIONS_KEY
import tv.sync.syncpermissions.SyncPermissions.Companion.SYNC_REQUEST_PERMISSION_ACTION

/**
 * Activity that is used to intercept the permissions request answer
 * as the answer required override of the onRequestPermissionsResult method
 */
class SyncPermissionsActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Request the permissions on start
        ActivityCompat.requestPermissions(this, (intent.getStringArrayExtra(
            SYNC_REQUEST_PERMISSIONS_KEY) ?: arrayOf()), SYNC_PERMISSIONS_REQUEST_CODE)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Send the permissions request results to the SyncPermissions
        val intent = Intent(SYNC_REQUEST_PERMISSION_ACTION)
        // Limits delivery to receivers in this app, matching the not-exported receiver in
        // SyncPermissions.
        intent.setPackage(packageName)
        intent.putExtra(SYNC_REQUEST_PERMISSIONS_KEY, permissions)
        intent.putExtra(SYNC_REQUEST_PERMISSIONS_GRANT_RESULTS_KEY, grantResults)
        // The request code is passed back so the receiver can discard results that did not come
        // from SYNC_PERMISSIONS_REQUEST_CODE.
        intent.putExtra(SYNC_PERMISSIONS_REQUEST_CODE_KEY, requestCode)

        // The activity finishes right after broadcasting, so it exists only while the system
        // dialog is shown.
        sendBroadcast(intent)

        // Close the activity
        finish()
    }
}
