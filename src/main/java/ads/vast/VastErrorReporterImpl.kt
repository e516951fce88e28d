package ads.vast

import app.device.MainThreadExecutor
import app.log.LogReporter
import app.log.reportLog
import errors.VastError
import pixels.OmidHelper
import pixels.OmidScriptSink

class VastErrorReporterImpl(private val vastErrorRemoteLogger: LogReporter,
                            private val pixelManager: OmidScriptSink = OmidHelper.createPixelManager(null)) : VastErrorReporter {

    override fun reportError(vastError: VastError, vastErrorUrl: List<String>?, vastXml: String) {
        // Error URLs are fired only for a non-null, non-empty list.
        vastErrorUrl?.let { vastErrorUrl ->
            if (vastErrorUrl.isNotEmpty()) {
                MainThreadExecutor.fireErrorUrls(vastErrorUrl, vastError.errorCode(), pixelManager)
            }
        }

        // The remote log is sent on every call, even when no URLs were fired.
        vastErrorRemoteLogger.reportLog(vastError, null, vastXml)
    }
}
