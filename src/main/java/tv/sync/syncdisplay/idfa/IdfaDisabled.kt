/*
 * Emits one fixed constant id and then completes, without reading the device; destroy does
 * nothing.
 */
package tv.sync.syncdisplay.idfa

import io.reactivex.Observable

class IdfaDisabled : Idfa {
    override fun getIdfa(): Observable<String?> {
        return Observable.just("00000000-0000-0000-0000-000000000000")
    }

    override fun destroy() {
    }
}
