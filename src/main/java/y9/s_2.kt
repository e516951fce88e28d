package y9

import java.util.ServiceLoader
import t9.M0_2

/**
 * b is computed once, when s_2 is first initialized, and the same instance is returned afterwards.
 */
internal object s_2 {
    // The fast service loader property is read before the Main dispatcher is created
    @JvmField
    val b: M0_2? = E_2.f("kotlinx.coroutines.fast.service.loader", true).run {
        a()
    }

    // Creates the Main dispatcher with the loaded factory that has the highest c()
    private fun a(): M0_2? = try {
        val factories = p9.m_2.S(p9.m_2.f(ServiceLoader.load(r::class.java, r::class.java.classLoader).iterator()))
        // An empty factory list or a null result from e() falls through to a(), which always
        // throws.
        factories.maxByOrNull { it.c() }?.let { y9.e(it, factories) } ?: y9.a()
    } catch (e: Throwable) {
        y9.a(e)
    }
}
