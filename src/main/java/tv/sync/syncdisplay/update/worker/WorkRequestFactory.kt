/*
 * Builds a one-time WorkManager request for UpdateWorker. It waits initialDelayMs and passes the
 * app id, API URL and ACR flag as input data under the keys appid, url and acr.
 */
package tv.sync.syncdisplay.update.worker

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest
import java.util.concurrent.TimeUnit

/**
 * One content update by UpdateWorker, after the given delay.
 */
object WorkRequestFactory {
    /**
     * The worker must read these same three keys.
     */
    fun createRequest(appId: String, apiUrl: String, acr: Boolean, initialDelayMs: Long): WorkRequest =
        OneTimeWorkRequest.Builder(UpdateWorker::class.java)
            .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
            .setInputData(
                Data.Builder()
                    .putString("appid", appId)
                    .putString("url", apiUrl)
                    .putBoolean("acr", acr)
                    .build()
            )
            .build()
}
