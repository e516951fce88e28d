/*
 * Event carrying the ad source, sent after a video creative reports being shown.
 */
package com.zalnelia.bluestack.renderer

class AdImpression(adSource: AdCreativeSource) : AdCreativeEvent(adSource)
