/*
 * Namespace for the CCPA version type, whose only value is unknown.
 */
package T2

object CcpaInfo {
    enum class CcpaVersion { CCPA_VERSION_UNKNOWN }
}
