/*
 * Immutable size, gravity and margin settings, each defaulting to zero.
 */
package com.zalnelia.bluestack.renderer.vast.config

data class VastLayoutConfig (
    val width: Int = 0,
    val height:Int = 0,
    val gravity: Int = 0,
    val verticalMargin: Int = 0,
    val horizontalMargin: Int = 0 )
