/*
 * Turns any Throwable into an Exception, wrapping non-Exception throwables as the cause.
 */
package com.zalnelia.bluestack.mediation.bidmachine.utils.extensions

internal fun Throwable.toException(): Exception {
    return when (this) {
        is Exception -> this
        else -> Exception(this)
    }
}
