/*
 * Declares how one adapter of a requested type is picked from candidate ad responses and loaded.
 */
package ad.adapter

import ad.response.AdAdapterCustomizationFactories
import ad.response.AdEnvironment
import ad.response.AdResponse
import ads.measurement.MeasurementAdapter
import customerfeedback.CustomerFeedbackController
import mediation.MediationCallback

interface AdAdapterSelector {

    /**
     * The result holds an adapter of adapterClass together with the response it loaded.
     */
    suspend fun <T : AdAdapter> selectAdapter(
        adapterClass: Class<T>,
        ads: List<AdResponse>,
        mediationCallback: MediationCallback,
        measurementAdapter: MeasurementAdapter?,
        customerFeedbackController: CustomerFeedbackController?,
        adEnvironment: AdEnvironment,
        adapterCustomizationFactories: AdAdapterCustomizationFactories?
    ): SelectedAdapter<T>
}
