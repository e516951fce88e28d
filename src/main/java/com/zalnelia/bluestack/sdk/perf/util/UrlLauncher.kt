/*
 * Opens an ad's click URL after running it through the content transformer, and logs an error
 * instead when the result is blank.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import com.zalnelia.bluestack.renderer.ContentTransformer
import com.zalnelia.bluestack.util.DebugLog

internal class UrlLauncher(private val macroSubstitutor: ContentTransformer) {

    /**
     * The blank check applies to the transformed URL, so a click URL that becomes blank after
     * substitution is not opened; the log shows the raw input.
     */
    fun launchUrl(context: Context, clickUrl: String, urlOpenMode: UrlOpenMode?) {
        val destinationUrl = macroSubstitutor.transform(clickUrl)

        if (destinationUrl.isNotBlank()) {
            PerfUtils.openUrl(destinationUrl, urlOpenMode, context)
        } else {
            DebugLog.e(
                "UrlLauncher", "Received blank click url: $clickUrl"
            )
        }
    }
    
    companion object {
        fun create(macroSubstitutor: ContentTransformer) : UrlLauncher {
            return UrlLauncher(macroSubstitutor)
        }
    }
}
