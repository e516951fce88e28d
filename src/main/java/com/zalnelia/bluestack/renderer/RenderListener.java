/*
 * Receives the outcome of rendering an ad creative as an AdCreativeEvent.
 */
package com.zalnelia.bluestack.renderer;

public interface RenderListener {
    void onRenderResult(AdCreativeEvent result);
}
