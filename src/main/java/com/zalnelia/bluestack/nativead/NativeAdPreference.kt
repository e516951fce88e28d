/*
 * Native ad options: the AdChoices corner, one of the AD_CHOICE constants and AD_CHOICE_TOP_RIGHT
 * by default, and shouldReturnUrlsForImageAsset, false by default.
 */
package com.zalnelia.bluestack.nativead

class NativeAdPreference(
    val adChoicePosition: Int = AD_CHOICE_TOP_RIGHT,
    val shouldReturnUrlsForImageAsset: Boolean = false
) {
    companion object {
        const val AD_CHOICE_TOP_LEFT = 1
        const val AD_CHOICE_TOP_RIGHT = 4
        const val AD_CHOICE_BOTTOM_RIGHT = 2
        const val AD_CHOICE_BOTTOM_LEFT = 3
    }
}
