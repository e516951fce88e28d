/*
 * Exposes network connectivity state as an observable stream that callers can clean up.
 */
package tv.sync.syncdisplay.network

import io.reactivex.Observable

import tv.sync.syncdisplay.SyncCleanable

interface NetworkManager : SyncCleanable {

    val networkSate: Observable<NetworkState>?

}
