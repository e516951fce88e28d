/*
 * Base for presenters that render an ad into a container and relay ad events to a listener.
 * Subclasses load content and supply a view. present adds that view, stores the listener and
 * starts a coroutine that drains an unlimited event channel into the listener. sendEvent may be
 * called before present, because events wait in the channel until the drain starts. destroy drops
 * the listener and closes the channel, which ends the drain.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.util.DebugLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

@Keep
abstract class AdPresenter(private val coroutineScope: CoroutineScope) {

    private val TAG = "AdPresenter"
    private var listener: AdLifeCycleEventListener? = null
    var job: Job? = null
        private set
    /**
     * With unlimited capacity, trySend never fails for lack of space; it fails only after stop has
     * closed the channel.
     */
    private val adEventChannel = Channel<AdEvent>(Channel.UNLIMITED)

    fun getAdLifeCycleEventListener():AdLifeCycleEventListener? {
        return listener
    }
    fun getChannel():Channel<AdEvent> {
        return adEventChannel
    }
    private fun startListeningEvent(): Job = coroutineScope.launch {
        try {
            for (adEvent in adEventChannel) {
                DebugLog.d(TAG, "receive adEvent: $adEvent")
                // Events received after destroy has cleared the listener are consumed and dropped.
                listener?.onAdEvent(adEvent)
            }
        } catch (ex: Exception) {
            DebugLog.e(TAG, ex.message)
        }
    }

    abstract fun load(context: Context, adResponse: RequestAdResponse)
    open fun destroy() {
        listener = null
        stop()
    }
    fun present(containerView: ContainerView, listener: AdLifeCycleEventListener) {
        // If the subclass returns no view, an empty View is added instead, so the container always
        // gets a child.
        val view = getView(containerView.getContext()) ?: View(containerView.getContext())
        containerView.addView(view)
        this.listener = listener
        job = startListeningEvent()
    }
    internal  fun sendEvent(adEvent:AdEvent) {
        val res = adEventChannel.trySend(adEvent)
        DebugLog.d(TAG, "emit adEvent: $adEvent isSuccessful: ${res.isSuccess} ")
    }
    internal fun stop() {
        // Closing first ends the send side, so later sendEvent calls fail; cancel then stops the
        // drain even if events are still buffered.
        adEventChannel.close()
        job?.cancel()
    }
    internal abstract fun getView(context: Context): View?

    @Keep
    interface ContainerView {
        fun getContext(): Context
        fun addView(view: View)
    }
}
