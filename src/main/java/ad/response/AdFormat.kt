/*
 * Ad formats with integer codes. fromCode maps a code back to its format and returns UNKNOWN for
 * any code it does not match.
 */
package ad.response

enum class AdFormat (val code: Int) {
    BANNER (0),
    INTERSTITIAL (1),
    REWARDED (2),
    NATIVE_AD (3),

    UNKNOWN (-1);

    companion object {
        fun fromCode(code: Int): AdFormat {
            return when(code) {
                BANNER.code -> BANNER
                INTERSTITIAL.code -> INTERSTITIAL
                REWARDED.code -> REWARDED
                NATIVE_AD.code -> NATIVE_AD

                else -> UNKNOWN
            }
        }
    }
}
