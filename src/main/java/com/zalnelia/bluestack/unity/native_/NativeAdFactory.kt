/*
 * Builds a new AdsFactory bound to the given activity on each call.
 */
package com.zalnelia.bluestack.unity.native_

import android.app.Activity
import com.zalnelia.bluestack.AdsFactory

object NativeAdFactory {

    fun createNativeAdsFactory(activity: Activity): AdsFactory {
        return AdsFactory(activity)
    }
}
