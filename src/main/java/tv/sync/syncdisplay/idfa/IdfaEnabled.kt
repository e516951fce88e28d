/*
 * Reads the device advertising id through AdvertisingIdClient each time its observable is
 * subscribed, then emits it once and completes.
 */
package tv.sync.syncdisplay.idfa

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.lang.ref.SoftReference

class IdfaEnabled(context: Context?) : Idfa {
    /**
     * A soft reference, so the context can still be collected; if it is gone, the default id is
     * emitted.
     */
    private val context: SoftReference<Context?>

    init {
        this.context = SoftReference(context)
    }

    override fun getIdfa(): Observable<String?> {
        return Observable.create(ObservableOnSubscribe { emitter: ObservableEmitter<String?> ->
            var idfa = "00000000-0000-0000-0000-000000000000"
            val tmpContext = context.get()
            if (tmpContext != null) {
                try {
                    // A blocking call that throws on the main thread; the exception is caught here
                    // and the default id is kept.
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(tmpContext)
                    // When limited ad tracking is on, the default id is kept.
                    if (!adInfo.isLimitAdTrackingEnabled) {
                        idfa = adInfo.id
                    }
                } catch (error: Exception) {
                    Log.e(IdfaEnabled::class.java.name, error.message ?: "unknow error")
                }
            }

            emitter.onNext(idfa)
            emitter.onComplete()
        })
    }

    override fun destroy() {
    }
}
