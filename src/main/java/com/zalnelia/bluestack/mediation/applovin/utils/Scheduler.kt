/*
 * Runs one task after a delay on a background coroutine and can cancel it.
 */
package com.zalnelia.bluestack.mediation.applovin.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class Scheduler {

    /**
     * Holds only the most recently launched job, and cancel acts on that one.
     */
    private var job: Job? = null

    fun scheduleAt(delayMillis: Long, task: Task) {
        // Each call makes a new scope on Dispatchers.Default, so task.run executes off the main
        // thread.
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis.toDuration(DurationUnit.MILLISECONDS))
            task.run()
        }
    }

    fun cancel() {
        if (job?.isActive == true) {
            job?.cancel()
        }
    }

    interface Task {
        fun run()
    }

    companion object {
        fun create() = Scheduler()
    }
}
