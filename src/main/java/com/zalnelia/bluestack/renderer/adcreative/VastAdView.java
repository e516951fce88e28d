/*
 * Contract for a VAST ad view: expose its view, register a listener, start and destroy.
 */
package com.zalnelia.bluestack.renderer.adcreative;

import android.view.View;

public interface VastAdView {

    View getView();

    void setVASTAdViewListener(VastAdViewListener listener);

    void start();

    void destroy();
}
