/*
 * Callbacks returning a loaded list of NativeObject items, or the exception when loading the
 * collection fails.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.NativeObject;

import java.util.ArrayList;

public interface NativeCollectionListener {
    void nativeAdCollectionDidFail(Exception exception);

    void nativeAdCollectionDidLoad(ArrayList<NativeObject> arrayList);
}
