package com.zalnelia.bluestack.renderer

/**
 * Event type that carries only an AdCreativeSource, passed to AdCreativeEvent.
 */
internal class SourcedAdCreative(source: AdCreativeSource): AdCreativeEvent(source)
