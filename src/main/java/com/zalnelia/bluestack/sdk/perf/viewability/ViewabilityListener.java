package com.zalnelia.bluestack.sdk.perf.viewability;

import android.view.View;

/**
 * Receives an ad web view once its page has loaded, then the same view for its impression.
 */
public interface ViewabilityListener {
    void onPageLoaded(View view);

    void onImpression(View view);
}
