/*
 * Single callback that delivers a view once it is ready.
 */
package com.zalnelia.bluestack.renderer.adcreative;

import android.view.View;

public interface ViewCallback {
    void onViewReady(View view);
}
