package util.tasks

import cancellation.Cancellable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runnable that skips its work once it has been marked as cancelled.
 */
abstract class CancellableTask : Runnable, Cancellable {
    /**
     * Atomic, so a flag set from another thread is seen by run().
     */
    private val cancelled = AtomicBoolean(false)

    override fun setCancelled(cancelled: Boolean) {
        this.cancelled.set(cancelled)
    }

    open fun isCancelled(): Boolean = cancelled.get()

    /**
     * The flag is read only before starting. Setting it during runTask does not stop the work.
     */
    override fun run() {
        if (isCancelled()) return
        runTask()
    }

    abstract fun runTask()
}
