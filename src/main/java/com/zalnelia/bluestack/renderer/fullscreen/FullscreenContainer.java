package com.zalnelia.bluestack.renderer.fullscreen;

import android.content.Context;
import android.view.View;

/**
 * An object that supports the FullScreen renderers.
 */
public interface FullscreenContainer {

    /**
     * @return The context of this container.
     */
    Context getContext();

    /**
     * Close this fullscreen container.
     */
    void close();

    /**
     * Add the view to the fullscreen container.
     *
     * @param view view to show in fullscreen
     */
    void addView(View view);

    /**
     * Pad the added view clear of the system bars and the display cutout.
     */
    void applyInsetsPadding();

}
