/*
 * Runs over continuation d. v passes the state converted by t9.E_2.a to i_2.b together with
 * Y8.b_2.c(d). Z0 resumes d directly, and y0 always returns true.
 */
package y9

internal open class z_2<in T>(
    context: X8.j_2,
    @JvmField val d: X8.f_2<T>
) : t9.a_2<T>(context, true, true), kotlin.coroutines.jvm.internal.e_2 {

    final override fun y0(): Boolean = true

    override val callerFrame: kotlin.coroutines.jvm.internal.e_2?
        get() = d as? kotlin.coroutines.jvm.internal.e_2

    override fun v(state: Any?) =
        i_2.b(Y8.b_2.c(d), t9.E_2.a(state, d))

    override fun Z0(state: Any?) =
        d.resumeWith(t9.E_2.a(state, d))
}
