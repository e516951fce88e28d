/*
 * One transparency entry of a DSA block: a domain with its integer parameters.
 */
package dsa

data class DsaTransparency(val domain: String, val params: List<Int>)
