/*
 * Runs an action on the main thread: at once and synchronously when the caller is already there,
 * otherwise posted to the context's main looper to run later.
 */
package com.zalnelia.bluestack.util

import android.content.Context
import android.os.Handler
import android.os.Looper

internal abstract class MainThreadUtils {

    companion object {

        @JvmStatic
        fun runOnMainThread(context: Context, action: Runnable) {
            if (Looper.getMainLooper().thread === Thread.currentThread()) {
                action.run()
            } else {
                val handler = Handler(context.mainLooper)
                handler.post(action)
            }
        }
    }
}
