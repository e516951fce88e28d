package com.zalnelia.bluestack.sdk.perf.viewability;

import android.view.View;

/**
 * Receives an ad web view once its page has loaded.
 */
public interface ViewabilityListener {
    void onPageLoaded(View view);

    void onViewDetached(View view);
}
