/*
 * Reports a VAST error in two steps: it fires the given error URLs with the error code through the
 * main-thread executor and pixel sink, then sends the error and XML to the remote log reporter.
 */
package ads.vast

import app.device.MainThreadExecutor
import app.log.LogReporter
import app.log.LogJson
import app.vast.VastError
import pixel.OmidHelper
import pixel.OmidScriptSink

class VastErrorReporterImpl(private val vastErrorRemoteLogger: LogReporter,
                            private val pixelManager: OmidScriptSink = OmidHelper.create(null)) : VastErrorReporter {

    override fun reportError(vastError: VastError, vastErrorUrl: List<String>?, vastXml: String) {
        // A null or empty URL list skips only the firing step; the remote log below is still sent.
        vastErrorUrl?.let { vastErrorUrl ->
            if (vastErrorUrl.isNotEmpty()) {
                MainThreadExecutor.fireErrorUrls(vastErrorUrl, vastError.code, pixelManager)
            }
        }

        LogJson.reportLog(vastErrorRemoteLogger, vastError, null, vastXml)
    }
}
