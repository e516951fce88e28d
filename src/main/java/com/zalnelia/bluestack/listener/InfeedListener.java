/*
 * Infeed callbacks: a failure exception, or a loaded View plus an int.
 */
package com.zalnelia.bluestack.listener;

import android.view.View;

public interface InfeedListener {
    void infeedDidFail(Exception exception);

    void infeedDidLoad(View view, int i);
}
