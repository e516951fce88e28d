package tv.sync.syncdisplay

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Central manager for thread handling throughout the application.
 * This singleton provides access to different thread pools for various purposes.
 *
 * Each thread pool is configured with its own size and thread priority.
 */
internal object ThreadManager {

    /**
     * Default thread pool for general operations.
     * Uses a single thread with NORM priority to handle general tasks.
     */
    val default: ExecutorService = Executors.newFixedThreadPool(
        1,
        BaseThreadFactory("sync-thread-default", Thread.NORM_PRIORITY),
    )

    /**
     * Thread pool for service-related commands.
     * Handles service commands with NORM priority.
     */
    val serviceCommand: ExecutorService = Executors.newFixedThreadPool(
        2,
        BaseThreadFactory("sync-thread-service", Thread.NORM_PRIORITY),
    )

    /**
     * Thread pool for synchronizing resources.
     * Uses multiple threads (10) with MIN priority to handle resource synchronization tasks in parallel.
     */
    val syncResources: ExecutorService = Executors.newFixedThreadPool(
        10,
        BaseThreadFactory("sync-thread-resources", Thread.MIN_PRIORITY),
    )

    /**
     * Thread pool for tracking operations.
     * Handles tracking tasks with NORM priority.
     */
    val syncTracking: ExecutorService = Executors.newFixedThreadPool(
        1,
        BaseThreadFactory("sync-thread-tracking", Thread.NORM_PRIORITY),
    )

    /**
     * Thread pool for logging operations.
     * Handles log writing with MIN priority.
     */
    val syncLog: ExecutorService = Executors.newFixedThreadPool(
        1,
        BaseThreadFactory("sync-thread-log", Thread.MIN_PRIORITY),
    )
}
