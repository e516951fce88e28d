/*
 * Creative event that reports a click and the URL it targets.
 */
package com.zalnelia.bluestack.renderer

class ClickEvent(val clickUrl: String, source: AdCreativeSource):
    AdCreativeEvent(source)
