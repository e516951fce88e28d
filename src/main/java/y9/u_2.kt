/*
 * Declares an empty class that combines M0_2 with Z_2.
 */
package y9

import t9.M0_2
import t9.Z_2

internal class u_2 : M0_2(), Z_2
