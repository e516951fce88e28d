package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings

/**
 * background is passed to the HTML views. adChoice, omSettings, macroSubstitutor and
 * fullScreenConfig may be null.
 */
data class AdCreativeModel(
    val background: Int,
    val adChoice: AdChoiceInfo?,
    val omSettings: OmSettings?,
    val viewabilitySettings: AdViewabilitySettings,
    val macroSubstitutor: ContentTransformer?,
    val closeButton: CloseButton,
    val autoClose: AutoCloseConfig,
    val adCreativeData: AdCreativeData,
    val fullScreenConfig: FullScreenConfig?
)
