/*
 * Supplies an advertising id as an observable and can be cleaned up.
 */
package tv.sync.syncdisplay.idfa

import io.reactivex.Observable
import tv.sync.syncdisplay.SyncCleanable

interface Idfa : SyncCleanable {
    fun getIdfa(): Observable<String?>?
}
