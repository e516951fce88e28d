/*
 * Turns one ad response into a renderer by trying native, then HTML, then native-video parsing,
 * each paired with its own renderer. The caller's logging, measurement, feedback and configuration
 * objects go to whichever renderer is built first, and contextInfo reaches only the native one.
 */
package ad.renderer

import errors.AdFormatException
import ad.response.AdEnvironment
import ad.response.AdResponse
import ad.response.SASHtmlAd
import ad.response.SASNativeAd
import ad.response.NativeVideoAd
import ads.measurement.MeasurementAdapter
import customerfeedback.CustomerFeedbackController
import mediation.MediationCallback

class AdRendererFactory2 : AdRendererFactory {
    // Tries each supported ad format in turn and fails only when none of them can parse the ad.
    @Throws(AdFormatException::class)
    override fun createRenderer(
        ad: AdResponse,
        remoteLoggerManager: MediationCallback,
        openMeasurementManager: MeasurementAdapter,
        customerFeedbackController: CustomerFeedbackController?,
        rendererConfiguration: RendererConfiguration2,
        contextInfo: AdEnvironment,
    ): AdRenderer {
        // Each catch takes any Exception, so a failure while building a renderer, not only while
        // parsing, also moves on to the next format.
        return try {
            NativeAdRenderer(
                SASNativeAd.create(ad),
                remoteLoggerManager,
                openMeasurementManager,
                customerFeedbackController,
                rendererConfiguration,
                contextInfo,
            )
        } catch (error: Exception) {
            try {
                // Reached only after the native attempt threw.
                HtmlAdRenderer(SASHtmlAd.create(ad), remoteLoggerManager, openMeasurementManager, customerFeedbackController, rendererConfiguration)
            } catch (nativeVideoError: Exception) {
                try {
                    // The last format tried is a video ad from NativeVideoAd.fromAd, shown through
                    // WebAdRenderer.
                    WebAdRenderer(
                        NativeVideoAd.fromAd(ad),
                        remoteLoggerManager,
                        openMeasurementManager,
                        customerFeedbackController,
                        rendererConfiguration,
                    )
                } catch (nativeError: Exception) {
                    // All three caught exceptions are dropped, so this error has a fixed message
                    // and no cause.
                    throw AdFormatException("The received ad is not valid! Check that your placement is valid and that your SDK is up-to-date.")
                }
            }
        }
    }
}
