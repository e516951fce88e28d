/*
 * Error event pairing an exception with the ad source; VastAdCreative sends it from its view's
 * error callback.
 */
package com.zalnelia.bluestack.renderer

class GalveZoErrorEvent(
    val exception: Exception,
    adSource: AdCreativeSource
) : AdCreativeEvent(adSource)
