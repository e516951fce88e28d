/*
 * Queues creative events from any thread into an unbounded channel and, once startForwarding runs,
 * relays each one to every registered subscriber on the publisher's coroutine scope. The
 * subscriber list is guarded by its own lock, so adding, removing and delivering can happen on
 * different threads. Events sent before forwarding starts stay buffered, and close tears down the
 * channel, the scope and the subscribers together.
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * [AdCreativeEventPublisher] is responsible for handling [AdCreativeEvent]s and delivering them to
 * subscribed listeners.
 */
class AdCreativeEventPublisher(
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) :
    ExtendedRenderListener {
    /**
     * Because capacity is unlimited, trySend never fails for lack of room; it fails only after
     * close cancels the channel.
     */
    private val eventChannel = Channel<AdCreativeEvent>(Channel.UNLIMITED)
    private val subscribers: MutableList<RenderListener> = mutableListOf()

    private var collectJob: Job? = null

    override fun onRenderResult(adCreativeEvent: AdCreativeEvent) {
        // This call does not suspend, so it works from UI or web view callbacks; a failed send is
        // only logged, and the event is dropped.
        val result = eventChannel.trySend(adCreativeEvent)
        DebugLog.d(TAG, "emit adCreativeEvent: $adCreativeEvent isSuccessful: ${result.isSuccess} ")
    }

    /**
     * Call this when finished with the event forwarder.
     */
    fun close() {
        collectJob = null
        eventChannel.cancel()
        // Cancelling the scope also stops the collector and any listener calls still running.
        coroutineScope.cancel()
        synchronized(subscribers) {
            subscribers.clear()
        }
    }

    fun addSubscriber(adCreativeEventSubscriber: RenderListener) {
        synchronized(subscribers) {
            subscribers.add(adCreativeEventSubscriber)
        }
    }

    /**
     * Removes a listener that was added with [addSubscriber].
     */
    fun removeSubscriber(adCreativeEventSubscriber: RenderListener) {
        synchronized(subscribers) {
            subscribers.remove(adCreativeEventSubscriber)
        }
    }

    /**
     * Starts listening for creative events.
     *
     * When an event is received, it's passed to the added listeners.
     */
    fun startForwarding() {
        if (collectJob?.isActive == true) return
        // With the default scope this runs on Dispatchers.Default, so listeners are called off the
        // main thread.
        collectJob = coroutineScope.launch {
            try {
                for (adCreativeEvent in eventChannel) {
                    DebugLog.d(TAG, "receive adCreativeEvent: $adCreativeEvent")
                    synchronized(subscribers) {
                        // Each listener gets its own child coroutine, so a slow listener neither
                        // holds the lock nor delays the others, and delivery order across
                        // listeners is not fixed.
                        subscribers.forEach { listener ->
                            launch { listener.onRenderResult(adCreativeEvent) }
                        }
                    }
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, e.message)
            }
        }
    }

    companion object {
        private const val TAG = "AdCreativeEventForwarder"
    }
}
