/*
 * Wraps an optional FullScreenHeader for full-screen rendering; the header may be null.
 */
package com.zalnelia.bluestack.renderer

data class FullScreenConfig(val fullScreenHeader: FullScreenHeader?)
