/*
 * Event pairing the ad source with the exception that made loading or rendering fail.
 */
package com.zalnelia.bluestack.renderer

class AdLoadErrorEvent(
    val exception: Exception,
    adSource: AdCreativeSource
) : AdCreativeEvent(adSource)
