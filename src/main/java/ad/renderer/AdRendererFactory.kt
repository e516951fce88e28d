/*
 * Builds a renderer for an ad response from its mediation callback, measurement adapter, an
 * optional feedback controller, configuration and environment.
 */
package ad.renderer

import ad.exception.AdRendererException
import ad.response.AdEnvironment
import ad.response.AdResponse
import ads.measurement.MeasurementAdapter
import customerfeedback.CustomerFeedbackController
import mediation.MediationCallback

interface AdRendererFactory {
    /**
     * The result is nullable, and creation may throw AdRendererException.
     */
    @Throws(AdRendererException::class)
    fun createRenderer(
        response: AdResponse,
        callback: MediationCallback,
        measurement: MeasurementAdapter,
        feedbackController: CustomerFeedbackController?,
        rendererConfiguration: RendererConfiguration2,
        environment: AdEnvironment
    ): AdRenderer?
}
