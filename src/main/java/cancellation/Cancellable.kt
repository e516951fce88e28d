package cancellation

/**
 * A task whose cancelled flag can be set from outside; CancellableTask and SuspendingTask skip their work when it is set.
 */
interface Cancellable {
    fun setCancelled(cancelled: Boolean)
}
