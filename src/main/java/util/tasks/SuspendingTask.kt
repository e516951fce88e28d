package util.tasks

import cancellation.Cancellable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

/**
 * Task whose work runs as a suspending call and is skipped once it has been
 * marked as cancelled.
 */
abstract class SuspendingTask : Runnable, Cancellable {
    private val cancelled = AtomicBoolean(false)

    override fun setCancelled(cancelled: Boolean) {
        this.cancelled.set(cancelled)
    }

    open fun isCancelled(): Boolean = cancelled.get()

    /**
     * Final and empty, so an executor that calls run() does nothing. The work happens only through
     * runSuspend.
     */
    final override fun run() {
        // No-op; use runSuspend
    }

    suspend fun runSuspend(context: CoroutineContext) {
        // The flag is checked once, before the body. Later cancellation does not interrupt
        // runSuspendBody.
        if (isCancelled()) return
        runSuspendBody(context)
    }

    abstract suspend fun runSuspendBody(context: CoroutineContext)
}
