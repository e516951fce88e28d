/*
 * Receives the permissions that were asked for and their grant results; either may be null.
 */
package tv.sync.syncpermissions

interface SyncPermissionsObserver {
    fun handleRequestPermissionsResult(permissions: Array<out String>?, grantResults: IntArray?)
}
