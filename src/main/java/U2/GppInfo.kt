/*
 * Namespace for the GPP version type, whose only value is unknown.
 */
package U2

object GppInfo {
    enum class GppVersion { GPP_V_UNKNOWN }
}
