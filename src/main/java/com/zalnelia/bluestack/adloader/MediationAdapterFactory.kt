/*
 * Maps an adapter name from configuration to a MediationAdapter, wrapped in a Result so that
 * callers handle unknown or unloadable adapters without catching exceptions. Four names are loaded
 * by class name through reflection, so their adapter classes only need to be present at runtime.
 * "mngperf" is built directly, and any other name yields a failure that carries the name.
 */
package com.zalnelia.bluestack.adloader

import com.zalnelia.bluestack.mediation.MediationAdapter
import com.zalnelia.bluestack.mediation.ZalneliaMediationAdapter

internal abstract class MediationAdapterFactory {

    companion object {
        fun getAdapter(adapterName: String): Result<MediationAdapter> = when (adapterName) {
            "adMob" -> instantiateAdapter("com.zalnelia.bluestack.mediation.AdMobMediationAdapter")
            "dfp" -> instantiateAdapter("com.zalnelia.bluestack.mediation.AdManagerMediationAdapter")
            "applovin" -> instantiateAdapter("com.zalnelia.bluestack.mediation.applovin.AppLovinMediationAdapter")
            "bidmachine" -> instantiateAdapter("com.zalnelia.bluestack.mediation.bidmachine.BidMachineMediationAdapter")
            "mngperf" -> Result.success(ZalneliaMediationAdapter.createAdapter())
            else -> Result.failure(Exception("invalid adapter name: $adapterName"))
        }

        /**
         * Instantiates the adapter class by name through reflection; any failure is returned
         * as a [Result] failure.
         */
        private fun instantiateAdapter(className: String): Result<MediationAdapter> {
            return try {
                val clazz = Class.forName(className)
                // The class needs a public no-argument constructor. A missing class, a missing
                // constructor, or a class that is not a MediationAdapter all land in the catch
                // below.
                val instance = clazz.getDeclaredConstructor().newInstance() as MediationAdapter
                Result.success(instance)
            } catch (e: Exception) {
                Result.failure(Exception("Failed to instantiate adapter: $className — ${e.message}"))
            }
        }
    }
}
