/*
 * Supplies the View an implementer uses as a native ad's media view.
 */
package com.zalnelia.bluestack.listener;

import android.view.View;

public interface NativeAdViewProvider {
    View mediaView();
}
