/*
 * Records each banner callback of the Unity listener as a short label in the list the caller
 * passes in. Failures carry the error's message, and load and resize carry width x height, so a
 * test can compare the whole sequence of calls with one list.
 */
package com.zalnelia.bluestack.unity

import com.zalnelia.bluestack.unity.banner.UnityBannerAdListener

/** The game's banner listener in the tests: writes down each call it gets. */
class BannerListenerRecord(private val heard: MutableList<String>) : UnityBannerAdListener {
    override fun onBannerDisplay() { heard += "display" }
    override fun onBannerHide() { heard += "hide" }
    override fun onBannerDidRefresh() { heard += "refresh" }
    override fun onBannerDidFailToRefresh(error: UnityBlueStackError) { heard += "refresh failed" }
    override fun onBannerDidFailed(error: UnityBlueStackError) { heard += "failed: ${error.errorMessage}" }
    override fun onBannerDidLoad(width: Int, height: Int) { heard += "loaded $width x $height" }
    override fun onAdClicked() { heard += "clicked" }
    override fun onBannerResize(width: Int, height: Int) { heard += "resized $width x $height" }
}
