@file:JvmName("t")

package y9

import t9.M0_2

// Always throws: the given exception if there is one, else the missing dispatcher error
internal fun a(e: Throwable? = null, details: String? = null): u_2 {
    if (e != null) throw e
    // d() returns Nothing, so this function never returns normally.
    d()
}

internal fun c(dispatcher: M0_2): Boolean {
    return dispatcher.F0() is u_2
}

internal fun d(): Nothing {
    throw IllegalStateException(
        "Module with the Main dispatcher is missing. " +
                "Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' " +
                "and ensure it has the same version as 'kotlinx-coroutines-core'"
    )
}

/**
 * A failure while creating the dispatcher is rethrown unchanged through a().
 */
internal fun e(factory: r, factories: List<r>): M0_2? = try {
    factory.b(factories)
} catch (e: Throwable) {
    a(e, factory.a())
}
