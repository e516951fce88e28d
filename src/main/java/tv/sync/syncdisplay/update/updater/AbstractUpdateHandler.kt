/*
 * Forms one link in a chain of update steps: update runs this link's command when needUpdate
 * allows it and otherwise hands control to the next link. tryNextUpdate on a link with no
 * successor reports FINISH. Subscribing an update or service-command observer on one link passes
 * it down to every later link, so observing the head covers the whole chain. Each link holds one
 * observer of each kind, and destroy releases only this link's references.
 */
package tv.sync.syncdisplay.update.updater

import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.service.ServiceCommand
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.ServiceCommandObservable
import tv.sync.syncdisplay.service.ServiceCommandObserver
import tv.sync.syncdisplay.update.UpdateObservable
import tv.sync.syncdisplay.update.UpdateObserver
import tv.sync.syncdisplay.update.UpdateStatus

abstract class AbstractUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory?,
    currentSyncResourcesDataAccessor: DataAccessor?,
    temporarySyncResourcesDataAccessor: DataAccessor?
): UpdateObservable, ServiceCommandObservable, SyncCleanable {

    /**
     * Next link in the chain; null marks the end, where tryNextUpdate reports FINISH instead of
     * continuing.
     */
    private var handler: AbstractUpdateHandler? = null
    private var updateObserver: UpdateObserver? = null
    private var serviceCommandObserver: ServiceCommandObserver? = null
    protected var serviceCommandFactory: ServiceCommandFactory? = serviceCommandFactory
    protected var currentSyncResourcesDataAccessor: DataAccessor? = currentSyncResourcesDataAccessor
    protected var temporarySyncResourcesDataAccessor: DataAccessor? = temporarySyncResourcesDataAccessor

    abstract fun executeUpdateCommand()
    /**
     * Defaults to true, so a subclass that does not override it always runs its command.
     */
    open fun needUpdate(): Boolean = true

    open fun update() {
        if (needUpdate()) {
            executeUpdateCommand()
        } else {
            // Skipped links move straight on: in a chain A then B where A.needUpdate is false,
            // A.update calls B.update.
            tryNextUpdate()
        }
    }

    open fun tryNextUpdate() {
        if (canExecuteNextUpdate()) {
            handler?.update()
        } else {
            notifyUpdateStatus(UpdateStatus.FINISH)
        }
    }

    /**
     * Open so that subclasses can stop the chain early even when a next link is set.
     */
    open fun canExecuteNextUpdate(): Boolean = handler != null

    fun setNextHandler(handler: AbstractUpdateHandler?) {
        this.handler = handler
    }

    override fun subscribe(updateObserver: UpdateObserver?) {
        // Replaces rather than adds, because each link keeps a single observer.
        this.updateObserver = updateObserver
        handler?.subscribe(updateObserver)
    }

    override fun unsubscribe(updateObserver: UpdateObserver?) {
        // Clears the held observer whichever one is passed.
        this.updateObserver = null
        handler?.unsubscribe(updateObserver)
    }

    override fun notifyUpdateStatus(updateStatus: UpdateStatus?) {
        updateObserver?.onUpdate(updateStatus)
    }

    override fun addServiceCommandObserver(serviceObserver: ServiceCommandObserver) {
        // Assignment replaces any earlier observer; the comparison only skips reassigning the same
        // one.
        if (serviceCommandObserver != serviceObserver) {
            serviceCommandObserver = serviceObserver
        }
        handler?.addServiceCommandObserver(serviceObserver)
    }

    override fun removeServiceCommandObserver(serviceObserver: ServiceCommandObserver) {
        // Only the observer currently held is cleared; passing another one leaves it in place,
        // though the call still travels down the chain.
        if (serviceCommandObserver == serviceObserver) {
            serviceCommandObserver = null
        }
        handler?.removeServiceCommandObserver(serviceObserver)
    }

    override fun notifyServiceCommandObserver(command: ServiceCommand?) {
        serviceCommandObserver?.onReceiveServiceCommand(command)
    }

    override fun destroy() {
        // The next link is unlinked but not destroyed, so later links are released only by their
        // own destroy calls.
        handler = null
        serviceCommandObserver = null
        temporarySyncResourcesDataAccessor = null
        currentSyncResourcesDataAccessor = null
        serviceCommandFactory = null
    }
}
