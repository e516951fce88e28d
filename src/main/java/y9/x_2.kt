/*
 * Holds one o_2 and prints it as Removed[...].
 */
package y9

internal class x_2(@JvmField val a: o_2) {
    override fun toString(): String = "Removed[$a]"
}
