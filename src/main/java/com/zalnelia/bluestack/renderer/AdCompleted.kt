/*
 * Event carrying the ad source, sent when a video creative reports completion.
 */
package com.zalnelia.bluestack.renderer

class AdCompleted(adSource: AdCreativeSource) : AdCreativeEvent(adSource)
