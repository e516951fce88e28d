/*
 * Adds nothing to RenderListener; it is the listener type that AdCreative.load accepts.
 */
package com.zalnelia.bluestack.renderer;

public interface ExtendedRenderListener extends RenderListener {
}
