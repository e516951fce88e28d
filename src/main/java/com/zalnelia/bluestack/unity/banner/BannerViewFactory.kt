/*
 * Creates a new BannerView bound to the given activity on each call.
 */
package com.zalnelia.bluestack.unity.banner

import android.app.Activity
import com.zalnelia.bluestack.banner.BannerView

object BannerViewFactory {
    fun createBannerView(activity: Activity): BannerView {
        return BannerView(activity)
    }
}
