/*
 * Creates an Android Handler bound to the given Looper, so posted work runs on that looper's
 * thread.
 */
package com.zalnelia.bluestack.util;

import android.os.Handler;
import android.os.Looper;

public abstract class HandlerFactory {

    public static Handler createHandler(Looper looper) {
        return new Handler(looper);
    }

}
