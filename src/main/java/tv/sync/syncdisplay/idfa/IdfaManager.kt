/*
 * Chooses between the real and the disabled advertising id source, and forwards each emitted id to
 * its own observers. The choice is made again whenever the IAB permission changes or a successful
 * update flips the anonymous setting. The source is enabled only when the SDK is not anonymous and
 * IAB consent allows it. At construction only the options decide: the source is enabled when they
 * carry an id other than the fixed constant. Each switch disposes the previous subscription and
 * subscribes the new source on the ThreadManager default executor.
 */
package tv.sync.syncdisplay.idfa

import android.content.Context
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Collections
import tv.sync.syncdisplay.Options
import tv.sync.syncdisplay.ThreadManager
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.iab.IABConsentObserver
import tv.sync.syncdisplay.update.UpdateObserver
import tv.sync.syncdisplay.update.UpdateStatus

class IdfaManager(context: Context, accessor: DataAccessor?, options: Options?) : Idfa, UpdateObserver, IdfaObservable, IABConsentObserver {
    private var accessor: DataAccessor?
    val context: WeakReference<Context>

    private var anonymous: Boolean
    private var iabIdfaAllowed = false

    private var observers: MutableList<IdfaObserver>? = Collections.synchronizedList(ArrayList<IdfaObserver>())
    private var idfa: Idfa? = null
    private var disposable: Disposable? = null

    init {
        this.accessor = accessor
        this.context = WeakReference(context)
        // Defaults to not anonymous when settings are unavailable.
        this.anonymous = accessor?.settings?.sdkAnonymous() ?: false
        val optIdfa = (options != null) && options.idfa != null && options.idfa != "00000000-0000-0000-0000-000000000000"
        updateIdfa(optIdfa)
    }

    private fun updateIdfa(iabAllowed: Boolean) {
        this.idfa = if (iabAllowed) IdfaEnabled(context.get()) else IdfaDisabled()
        // Drops a lookup that is still running, so an older source cannot emit after the new one.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }

        val tmpIdfa = idfa
        disposable = tmpIdfa?.getIdfa()?.subscribeOn(Schedulers.from(ThreadManager.default))?.subscribe({ value: String? -> notifyIdfaChanged(value!!)
        }, { _: Throwable -> })
    }

    override fun onUpdate(status: UpdateStatus?) {
        if (status == UpdateStatus.SUCCESS) {
            val oldAnonymous = this.anonymous
            // Recomputes when settings are missing or the anonymous flag changed. For example, a
            // change from false to true calls updateIdfa(false), and observers then get the
            // disabled id.
            if ((accessor == null) || (accessor?.settings == null) || (oldAnonymous != accessor?.settings?.sdkAnonymous())) {
                val newAnonymous = accessor?.settings?.sdkAnonymous() ?: oldAnonymous
                this.anonymous = newAnonymous
                updateIdfa(!newAnonymous && iabIdfaAllowed)
            }
        }
    }

    override fun getIdfa(): Observable<String?>? {
        return idfa?.getIdfa()
    }

    @Synchronized
    override fun subscribe(observer: IdfaObserver?) {
        if (observer != null) {
            if (observers != null && !observers!!.contains(observer)) {
                observers?.add(observer)
            }
        }
    }

    @Synchronized
    override fun unsubscribe(observer: IdfaObserver?) {
        if (observer != null) {
            if (observers != null && observers!!.contains(observer)) {
                observers?.remove(observer)
            }
        }
    }

    /**
     * Runs on the ThreadManager thread under the manager's lock, the same lock that guards
     * subscribe and unsubscribe.
     */
    @Synchronized
    override fun notifyIdfaChanged(idfa: String) {
        if (observers != null) {
            val iterator: Iterator<IdfaObserver>? = observers?.listIterator()
            while (iterator != null && iterator.hasNext()) {
                iterator.next().onIdfaChanged(idfa)
            }
        }
    }

    @Synchronized
    override fun destroy() {
        // After destroy, getIdfa returns null, and subscribe and notify do nothing because
        // observers is null.
        this.idfa = null

        observers?.clear()
        this.observers = null
    }

    override fun consentStringChange(consentString: String?) {
    }

    /**
     * Recomputes on every call, even when the value is unchanged, so each call restarts the
     * lookup.
     */
    override fun idfaAllowedChanged(idfaAllowed: Boolean) {
        this.iabIdfaAllowed = idfaAllowed
        updateIdfa(!anonymous && idfaAllowed)
    }
}
