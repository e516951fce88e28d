/*
 * Marker event carrying only an ad source; its type alone signals what happened.
 */
package com.zalnelia.bluestack.renderer

class AdDismissed(adSource: AdCreativeSource) : AdCreativeEvent(adSource)
