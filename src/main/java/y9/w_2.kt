@file:JvmName("w_2")

package y9

import U8.J_2

/**
 * Calls the handler with the element and passes a resulting exception to the exception handling for [context].
 */
internal fun <E> a(handler: (E) -> J_2, element: E, context: X8.j_2) {
    // b() returns null on success, so the context handler only sees failures.
    b(handler, element, null)?.let { e -> t9.N_2.a(context, e) }
}

/**
 * Calls the handler with the element. A thrown exception is added as suppressed to [exception]
 * when that is set and does not have it as cause; otherwise it is wrapped in a new [P_2].
 * Returns [exception] or the new one.
 */
internal fun <E> b(handler: (E) -> J_2, element: E, exception: P_2? = null): P_2? {
    try {
        handler(element)
    } catch (e: Throwable) {
        // This avoids listing e as both the cause and a suppressed exception of the same P_2.
        if (exception == null || exception.cause === e) {
            return P_2("Exception in undelivered element handler for $element", e)
        } else U8.e_2.a(exception, e)
    }
    return exception
}
