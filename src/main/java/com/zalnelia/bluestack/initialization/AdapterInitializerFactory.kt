/*
 * Maps a configured adapter name to its initializer: "criteo" is built directly, four other names
 * are loaded by reflection from fixed class names, and anything else yields a
 * PendingAdapterInitializer carrying a not-found message. A mediation class that is not on the
 * classpath thus becomes a pending entry instead of a failure.
 */
package com.zalnelia.bluestack.initialization

import com.zalnelia.bluestack.initialization.criteo.CriteoAdapterInitializer
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.SDKUtils

object AdapterInitializerFactory {

    fun createAdapterInitializer(adapterName: String): AdapterInitializer {
        // Names are case-sensitive, so "admob" falls to the else branch.
        return when (adapterName) {
            "criteo" -> CriteoAdapterInitializer()
            "prebid" -> createInitializer("com.zalnelia.bluestack.mediation.PrebidAdapterInitializer", "prebid")
            "adMob" -> createInitializer("com.zalnelia.bluestack.mediation.AdMobAdapterInitializer", "adMob")
            "bidmachine" -> createInitializer(
                "com.zalnelia.bluestack.mediation.bidmachine.BidMachineAdapterInitializer",
                "bidmachine"
            )
            "applovin" -> createInitializer(
                "com.zalnelia.bluestack.mediation.applovin.AppLovinAdapterInitializer",
                "applovin"
            )
            else -> PendingAdapterInitializer(adapterName, "$adapterName isn't found")
        }
    }

    private fun createInitializer(
        initializerClassName: String,
        name: String
    ): AdapterInitializer {
        if (!SDKUtils.isClass(initializerClassName)) {
            DebugLog.e("AdapterInitializerFactory", "$initializerClassName not found")
            return PendingAdapterInitializer(name, "$initializerClassName not found")
        }

        // Needs a public no-argument constructor; reflection errors, or a class that is not an
        // AdapterInitializer, throw here.
        return Class.forName(initializerClassName).getConstructor().newInstance() as AdapterInitializer
    }
}
