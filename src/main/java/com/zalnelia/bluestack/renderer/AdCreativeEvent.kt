/*
 * Sealed root for creative events, each tagged with the source that produced it.
 */
package com.zalnelia.bluestack.renderer

sealed class AdCreativeEvent(val source: AdCreativeSource)
