package com.zalnelia.bluestack.renderer

import androidx.annotation.CallSuper
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.om.OmEventHandler

/**
 * [AdCreativeController] is the base class of all creative controller implementations.
 * Controller starts the creative and hooks up all callbacks required to communicate events
 */
abstract class AdCreativeController(
    protected val adCreativeModel: AdCreativeModel,
    protected val eventPublisher: AdCreativeEventPublisher,
    protected val adCreative: AdCreative,
    protected var omAdSession: OmEventHandler?
) {
    /**
     * Runs before subclass properties are initialized, so overrides cannot rely on subclass state
     * during load.
     */
    init {
        adCreative.load(eventPublisher)
    }

    /**
     * Overrides must call super so the creative is destroyed and the publisher closed. After that,
     * no further events are delivered.
     */
    @CallSuper
    open fun destroy() {
        omAdSession = null
        adCreative.destroy()
        eventPublisher.close()
    }

    /**
     * This function is used to add an external listener for creative events.
     * @param adCreativeEventListener Listener to be notified of creative events
     */
    fun addEventListener(adCreativeEventListener: ExtendedRenderListener) {
        // Delivery also needs startForwarding on the publisher. Events raised earlier stay
        // buffered until it runs.
        eventPublisher.addSubscriber(adCreativeEventListener)
    }

    /**
     * This function is used to start the creative
     */
    fun start(){
        adCreative.prepare()
    }
}
