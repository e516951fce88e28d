package com.zalnelia.bluestack.sdk.perf.viewability;

import android.view.View;

/**
 * Receives the view whose window attachment changed.
 */
public interface ViewabilityListener {
    void onViewAttached(View view);

    void onViewDetached(View view);
}
