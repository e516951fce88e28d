package com.zalnelia.bluestack.util

/**
 * A width and a height, in the unit their caller states.
 */
data class Size(val width: Int, val height: Int)
