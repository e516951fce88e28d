/*
 * Callback that receives the key whose stored information was just updated.
 */
package tv.sync.syncdisplay.informations

interface SyncInformationsObserver {
    fun onInformationUpdated(key: String)
}
