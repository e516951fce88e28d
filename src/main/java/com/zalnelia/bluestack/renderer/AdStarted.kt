package com.zalnelia.bluestack.renderer

/**
 * Carries nothing beyond the AdCreativeSource held by the base event.
 */
class AdStarted(adSource: AdCreativeSource) : AdCreativeEvent(adSource)
