/*
 * Drives one ad request for a mediation ad loader: loadAd builds a request from the configuration
 * and starts an AdRequestTask, and startTimeout schedules a task that cancels that request and
 * reports a TimeOutError. Subclasses call loadAd and then startTimeout, as their load functions
 * do, because startTimeout reads the flag that loadAd sets and skips the timer when building
 * failed. On task success or failure the timer is cancelled first; then the response goes to the
 * subclass's onResponse, or the exception goes to the listener.
 */
package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.error.TimeOutError
import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.sdk.perf.request.AdRequestFactory
import com.zalnelia.bluestack.sdk.perf.request.AdRequestTask
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.DelayedTaskScheduler

abstract class BaseAdLoader<T>(private var listener: MediationAdLoadListener<T>?) {

    private var currentRequest: AdRequestTask? = null
    private var timeoutTask: DelayedTaskScheduler? = null
    /**
     * Set by loadAd on every call; true only when the last request build failed, which has already
     * been reported as a failure.
     */
    private var requestBuildFailed = false

    protected abstract fun onResponse(adResponse: RequestAdResponse)

    private fun cancelTimeout() {
        timeoutTask?.cancel()
        timeoutTask = null
    }

    private fun createRequestListener(): AdRequestTask.TaskListener {
        return object : AdRequestTask.TaskListener {
            override fun onTaskFailed(ex: Exception) {
                cancelTimeout()
                listener?.onFailure(ex)
            }

            override fun onTaskSucceed(adResponse: RequestAdResponse) {
                cancelTimeout()
                onResponse(adResponse)
            }
        }
    }

    protected fun getListener(): MediationAdLoadListener<T>? {
        return listener
    }

    protected fun loadAd(mediationAdConfiguration: MediationAdConfiguration) {
        AdRequestFactory
            .buildRequest(
                mediationAdConfiguration.context,
                mediationAdConfiguration
            )
            .onSuccess {
                requestBuildFailed = false
                // currentRequest is set after start, and the timeout cancels whichever task it
                // holds at that moment.
                val task = AdRequestTask.create(it, createRequestListener())
                task.start()
                currentRequest = task
            }
            .onFailure {
                requestBuildFailed = true
                listener?.onFailure(IllegalStateException("Failed to create request builder: ${it.message}"))
            }
    }

    protected fun startTimeout(mediationAdConfiguration: MediationAdConfiguration) {
        if (requestBuildFailed) return
        timeoutTask = DelayedTaskScheduler.getInstance().apply {
            // Example: a timeoutInMillis of 5000 schedules the run below 5000 ms later.
            schedule(mediationAdConfiguration.timeoutInMillis.toLong(), object : DelayedTaskScheduler.Task {
                override fun run() {
                    currentRequest?.cancel()
                    currentRequest = null

                    val error = "Unable to load ad from Perf within timeout: ${mediationAdConfiguration.timeoutInMillis} ms"
                    DebugLog.d(TAG, error)
                    listener?.onFailure(TimeOutError(error))
                }
            })
        }
    }

    companion object {
        private const val TAG = "AdLoader"
    }
}
