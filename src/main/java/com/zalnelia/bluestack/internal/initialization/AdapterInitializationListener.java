/*
 * Callback that receives the AdapterInitializationStatus reported for an adapter's initialization.
 */
package com.zalnelia.bluestack.internal.initialization;

import com.zalnelia.bluestack.models.AdapterInitializationStatus;

public interface AdapterInitializationListener {
    void onInitializationStatus(AdapterInitializationStatus adapterInitializationStatus);
}
