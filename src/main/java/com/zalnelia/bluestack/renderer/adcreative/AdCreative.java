/*
 * Contract for an ad creative: load with a render listener, prepare, expose its view and destroy.
 */
package com.zalnelia.bluestack.renderer.adcreative;

import android.view.View;

import com.zalnelia.bluestack.renderer.ExtendedRenderListener;

public interface AdCreative {

    void load(ExtendedRenderListener listener);

    void prepare();

    View getView();

    void destroy();
}
