package com.zalnelia.bluestack.renderer

/**
 * Sealed root of header variants; every subclass must share its package and module.
 */
sealed class FullScreenHeader
