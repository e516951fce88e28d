package tv.sync.syncdisplay

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names the threads of one pool "<name>-<n>" and gives them the pool's priority.
 */
class BaseThreadFactory(private val name: String, private val priority: Int) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, "$name-${count.incrementAndGet()}")
        thread.priority = priority
        thread.isDaemon = true
        return thread
    }
}
