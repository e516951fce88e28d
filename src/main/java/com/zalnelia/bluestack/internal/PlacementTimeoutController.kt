/*
 * Runs a one-shot timeout for a placement: start schedules a delayed task that calls the
 * listener's onTimeOut, stop cancels it and drops the listener, and isIdle tells whether a task is
 * still pending.
 */
package com.zalnelia.bluestack.internal

import com.zalnelia.bluestack.internal.config.Placement2
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.DelayedTaskScheduler
import kotlinx.coroutines.Job

internal class PlacementTimeoutController(private val placement: Placement2) {

    private var listener: TimeoutListener? = null
    private var timeoutJob: Job? = null

    private fun cancelTimeoutJob() {
        // Only an active job is cancelled and cleared; a finished job stays referenced, and isIdle
        // still reads it as idle.
        if (timeoutJob?.isActive == true) {
            DebugLog.d(TAG, "${placement.id} timeout job is cancel.")
            timeoutJob?.cancel()
            timeoutJob = null
        }
    }

    fun setListener(listener: TimeoutListener) {
        this.listener = listener
    }

    fun isIdle(): Boolean {
        return timeoutJob?.isActive != true
    }

    fun start() {
        // A timeout of zero or less schedules nothing, so the controller stays idle.
        if (placement.timeoutInMillis > 0) {
            DebugLog.d(TAG, "${placement.id} timeout is started.")
            timeoutJob = DelayedTaskScheduler.launchDelayed(placement.timeoutInMillis,
                object : DelayedTaskScheduler.Task {
                    override fun run() {
                        DebugLog.d(TAG, "${placement.id} timeout is expired.")
                        listener?.onTimeOut()
                        cancelTimeoutJob()
                    }
                })
        }
    }

    fun stop() {
        DebugLog.d(TAG, "${placement.id} timeout is stopped.")
        cancelTimeoutJob()
        // With the listener cleared, a later start fires no callback until setListener is called
        // again.
        listener = null
    }

    interface TimeoutListener {
        fun onTimeOut()
    }

    companion object {
        private const val TAG = "PlacementTimeoutController"

        fun create(placement: Placement2, listener: TimeoutListener): PlacementTimeoutController {
            val timeout = PlacementTimeoutController(placement)
            timeout.listener = listener
            return timeout
        }
    }
}
