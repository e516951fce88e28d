/*
 * Callbacks delivering either a loaded Criteo NativeObject or the failure exception.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.NativeObject;

public interface CriteoNativeAdListener {
    void nativeCriteoDidFail(Exception exception);

    void nativeCriteoDidLoad(NativeObject nativeObject);
}
