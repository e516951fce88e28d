/*
 * Namespace for the TCF version type, whose only value is unknown.
 */
package Y2

object TcfInfo {
    enum class TcfVersion { TCF_VERSION_UNKNOWN }
}
