/*
 * Callbacks returning one loaded NativeObject, or the exception on failure.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.NativeObject;

public interface NativeListener {
    void nativeObjectDidFail(Exception exception);

    void nativeObjectDidLoad(NativeObject nativeObject);
}
