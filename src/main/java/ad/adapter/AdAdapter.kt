/*
 * Defines what every ad adapter provides: a suspending loadAd that gets the ad response along with
 * its mediation, measurement and feedback collaborators, an optional AdInfo, lifecycle-controller
 * wiring, and teardown through onDestroy.
 */
package ad.adapter

import lifecycle.AdLifecycleController
import ad.response.AdAdapterCustomizationFactories
import ad.response.AdEnvironment
import ad.response.AdInfo
import ad.response.AdResponse
import ads.measurement.MeasurementAdapter
import android.content.Context
import customerfeedback.CustomerFeedbackController
import exceptions.AdConfigException
import exceptions.AdLoadException
import exceptions.AdRenderException
import mediation.MediationCallback

/**
 * Common interface that each Ads Adapter must implement.
 */
interface AdAdapter {


    /**
     * The selector treats a normal return as a loaded ad. Any thrown exception makes it record the
     * failure and try the next response.
     */
    @Throws(AdLoadException::class, AdRenderException::class, AdConfigException::class)
    suspend fun loadAd(
        context: Context,
        ad: AdResponse,
        mediationCallback: MediationCallback,
        measurementAdapter: MeasurementAdapter?,
        customerFeedbackController: CustomerFeedbackController?,
        adEnvironment: AdEnvironment,
        adapterCustomizationFactories: AdAdapterCustomizationFactories?
    )

    val adInfo: AdInfo?

    fun onAdLifecycleConfigured(controller: AdLifecycleController?)

    /**
     * Clean up all resources in the adapter.
     */
    open fun onDestroy()
}
