package com.zalnelia.bluestack.unity.native_

import com.zalnelia.bluestack.unity.UnityBlueStackError

/**
 * Receives native ad events; onNativeAdClose is fired by destroy, not by the ad itself.
 */
interface UnityNativeAdListener {
    fun onNativeAdDidLoad()
    fun onNativeAdDidFail(error: UnityBlueStackError)
    fun onNativeAdClose()
    fun onNativeAdPerformedClick()
    fun onNativeAdRecordedImpression()
}
