/*
 * Callback through which an observer receives a display status, which may be null.
 */
package tv.sync.syncdisplay.display

interface DisplayObserver {
    fun onDisplayStatus(status: DisplayStatus?)
}
