/*
 * Each link subscribes to its next link, so display calls travel down the chain and status
 * notifications travel back up to the observers of the head.
 */
package tv.sync.syncdisplay.display

import android.content.res.Configuration
import android.view.ViewGroup
import java.util.Collections
import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.service.sync.campaigns.Campaign

/**
 * One link of the display chain. Each call passes on to the next link, and the statuses of the
 * next link climb back to this link's observers.
 */
abstract class AbstractDisplayHandler : DisplayObservable, DisplayObserver, SyncCleanable {
    private var next: AbstractDisplayHandler? = null
    private val observers: MutableList<DisplayObserver> = Collections.synchronizedList(mutableListOf())

    fun setNextHandler(handler: AbstractDisplayHandler) {
        // Unsubscribing from the old next link first means that replacing a link does not leave
        // two links forwarding statuses.
        next?.unsubscribe(this)
        next = handler
        handler.subscribe(this)
    }

    /**
     * Subclasses filter and then call super to forward; with no next link, the base call does
     * nothing.
     */
    open fun display(campaigns: List<Campaign>?, trigger: String?, metadatas: Map<String, Any?>?) {
        next?.display(campaigns, trigger, metadatas)
    }

    open fun setView(view: ViewGroup?) {
        next?.setView(view)
    }

    open fun removeView() {
        next?.removeView()
    }

    open fun close() {
        next?.close()
    }

    open fun pause() {
        next?.pause()
    }

    open fun resume() {
        next?.resume()
    }

    open fun configurationChanged(config: Configuration) {
        next?.configurationChanged(config)
    }

    override fun subscribe(observer: DisplayObserver?) {
        // Null and duplicate observers are ignored, so each status reaches an observer once.
        if (observer != null && !observers.contains(observer)) observers.add(observer)
    }

    override fun unsubscribe(observer: DisplayObserver?) {
        observers.remove(observer)
    }

    override fun notifyDisplayStatus(status: DisplayStatus?) {
        // The list is copied before notifying, so an observer may unsubscribe during its callback.
        observers.toList().forEach { it.onDisplayStatus(status) }
    }

    override fun onDisplayStatus(status: DisplayStatus?) {
        notifyDisplayStatus(status)
    }

    /**
     * Destroys the whole chain below this link, one link after another.
     */
    override fun destroy() {
        next?.unsubscribe(this)
        next?.destroy()
        next = null
        observers.clear()
    }
}
