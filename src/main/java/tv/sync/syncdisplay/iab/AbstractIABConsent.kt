/*
 * Holds the latest consent string, policy version and ad id permission, and passes changes on to
 * registered observers. Subclasses store a value with a protected setter and then push it with the
 * matching notify method, because the setters never notify. Each new subscriber first receives the
 * stored state, so it does not miss earlier updates.
 */
package tv.sync.syncdisplay.iab

import java.util.Collections
import tv.sync.syncdisplay.SyncCleanable

abstract class AbstractIABConsent : IABConsentObservable, SyncCleanable {
    private var consentString: String? = null
    private var iabVersion: Number = 1

    private var idfaAllowed = false
    /**
     * Synchronized list, and subscribe and unsubscribe also lock it so that the contains check and
     * the change happen together.
     */
    private val observers: MutableList<IABConsentObserver> = Collections.synchronizedList(ArrayList(1))

    override fun subscribe(observer: IABConsentObserver?) {
        synchronized(observers) {
            if (observer != null) {
                if (!observers.contains(observer)) {
                    // New observers immediately receive the current state
                    observer.consentStringChange(consentString)
                    observer.idfaAllowedChanged(idfaAllowed)
                    observers.add(observer)
                }
            }
        }
    }

    override fun unsubscribe(observer: IABConsentObserver?) {
        synchronized(observers) {
            if (observer != null) {
                if (observers.contains(observer)) {
                    observers.remove(observer)
                }
            }
        }
    }

    /**
     * Sends the argument without storing it, so setConsent must be called too if getConsent is to
     * stay in step.
     */
    override fun notifyConsentString(consentString: String?) {
        for (observer in observers) {
            observer.consentStringChange(consentString)
        }
    }

    override fun notifyIdfaAllowed(idfaAllowed: Boolean) {
        for (observer in observers) {
            observer.idfaAllowedChanged(idfaAllowed)
        }
    }

    protected fun setConsent(consentString: String?) {
        this.consentString = consentString
    }

    fun getConsent(): String? {
        return consentString
    }

    protected fun setIabVersion(iabVersion: Number) {
        this.iabVersion = iabVersion
    }

    fun getIabVersion(): Number {
        return iabVersion
    }

    protected fun setIdfaAllowed(idfaAllowed: Boolean) {
        this.idfaAllowed = idfaAllowed
    }

    fun getIdfaAllowed(): Boolean {
        return idfaAllowed
    }
}
