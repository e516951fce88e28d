package tv.sync.syncpermissions

import android.content.Context
import android.content.pm.PackageManager

object SyncPermissionsHelper {

    /**
     * Returns true if the parameter permission is contained in the manifest file
     */
    fun hasPermission(permission: String, context: Context): Boolean {

        // This checks only that the manifest declares the permission, not that it was granted.
        // requestedPermissions is null when none are declared.
        val requestedPermissions = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions

        if ((requestedPermissions ?: arrayOf()).indexOf(permission) != -1) {
            return true
        }

        return false
    }
}
