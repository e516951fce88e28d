/*
 * Converts an audio code to a mode: 1 gives AUTO, 2 gives ON, and null or any other value gives
 * MUTED.
 */
package ad.response

enum class AudioMode {
    MUTED,
    AUTO,
    ON;

    companion object {
        fun fromCode(code: Int?): AudioMode {
            return when(code) {
                1 -> AUTO
                2 -> ON

                else -> MUTED
            }
        }
    }
}
