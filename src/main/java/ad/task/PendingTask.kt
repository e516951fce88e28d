package ad.task

/** A piece of work posted to a handler. */
class PendingTask(private val work: () -> Unit) : Runnable {
    override fun run() = work()
}
