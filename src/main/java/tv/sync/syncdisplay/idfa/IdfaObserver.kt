/*
 * Receives the new IDFA value when it changes.
 */
package tv.sync.syncdisplay.idfa

interface IdfaObserver {
    fun onIdfaChanged(idfa: String)
}
