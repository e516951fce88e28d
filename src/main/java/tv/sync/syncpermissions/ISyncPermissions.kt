/*
 * Requests permissions from an activity by request code, or from a context that reports to an
 * observer.
 */
package tv.sync.syncpermissions

import android.app.Activity
import android.content.Context

interface ISyncPermissions {
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int)
    fun requestPermissions(applicationContext: Context, permissions: Array<String>, observer: SyncPermissionsObserver)
}
