/*
 * Combines update scheduling and stopping with observer subscription and cleanup in one contract.
 */
package tv.sync.syncdisplay.update

import tv.sync.syncdisplay.SyncCleanable

interface UpdateHandler : UpdateObservable, SyncCleanable {
    fun update(delay: Long?)
    fun stopUpdate()
}
