package com.zalnelia.bluestack

import android.app.Activity
import android.content.Context
import com.zalnelia.bluestack.internal.PlacementTimeoutController
import java.lang.ref.WeakReference

/**
 * Builds the AdsFactory behind a public ad object, and holds its activity weakly.
 */
internal object ActivityHolder {

    fun factoryFor(context: Context): AdsFactory? = AdsFactory(context)

    /**
     * A placement whose config sets a timeout gets its timeout controller.
     */
    fun createAdsFactory(activity: Activity, placementId: String): AdsFactory? {
        val placement = DependencyProvider.dispatcherConfig?.findPlacement(placementId)?.takeIf { it.timeoutInMillis > 0 }
            ?: return AdsFactory(activity)
        return AdsFactory(activity, PlacementTimeoutController(placement))
    }

    fun toWeakReference(activity: Activity): WeakReference<Activity> = WeakReference(activity)

    fun wrap(activity: Activity): WeakReference<Activity> = toWeakReference(activity)
}
