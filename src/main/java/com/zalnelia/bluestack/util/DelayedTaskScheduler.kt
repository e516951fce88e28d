/*
 * Runs Task callbacks after a delay, once or repeatedly, on coroutines in Dispatchers.Default, so
 * tasks run off the main thread. An instance tracks only its latest job, and that is the job
 * cancel stops. launchDelayed hands its Job to the caller instead of tracking it.
 */
package com.zalnelia.bluestack.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class DelayedTaskScheduler {
    
    companion object {
        @JvmStatic
        fun getInstance(): DelayedTaskScheduler {
            return DelayedTaskScheduler()
        }
        
        fun launchDelayed(
            delayMillis: Long,
            task: Task
        ): Job = CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis)
            task.run()
        }
    }
    
    interface Task {
        fun run()
    }
    
    private var job: Job? = null
    
    fun schedule(delayMillis: Long, task: Task) {
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis)
            task.run()
        }
    }
    
    fun scheduleRepeating(initialDelayMillis: Long, intervalMillis: Long, task: Task) {
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(initialDelayMillis)
            // Loops until cancelled; each interval counts from the end of the previous run.
            while (true) {
                task.run()
                delay(intervalMillis)
            }
        }
    }
    
    fun cancel() {
        job?.takeIf { it.isActive }?.let { it.cancel() }
    }
}
