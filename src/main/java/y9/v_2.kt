/*
 * Wraps dispatcher d under the name e. Dispatch calls (B0, C0) go to d. Timed calls (f, G) go to
 * c, which is d when d is a Z_2 and otherwise W_2.a(). toString returns e.
 */
package y9

import U8.J_2
import t9.W_2
import t9.Z_2

internal class v_2(private val d: t9.L_2, private val e: String) : t9.L_2(), Z_2 {

    private val c: Z_2 = d as? Z_2 ?: W_2.a()

    override fun f(time: Long, runnable: Runnable, context: X8.j_2) =
        c.f(time, runnable, context)

    override fun G(time: Long, continuation: t9.n_2<J_2>) =
        c.G(time, continuation)

    override fun B0(context: X8.j_2, runnable: Runnable) =
        d.B0(context, runnable)

    override fun C0(context: X8.j_2): Boolean =
        d.C0(context)

    override fun toString(): String = e
}
