/*
 * Receives each published update status, which may be null.
 */
package tv.sync.syncdisplay.update

interface UpdateObserver {
    fun onUpdate(status: UpdateStatus?)
}
