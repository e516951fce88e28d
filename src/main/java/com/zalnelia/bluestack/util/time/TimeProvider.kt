/*
 * Returns the current wall-clock time in epoch milliseconds.
 */
package com.zalnelia.bluestack.util.time

internal abstract class TimeProvider {
    companion object {
        @JvmStatic
        fun now(): Long {
            return System.currentTimeMillis()
        }
    }
}
