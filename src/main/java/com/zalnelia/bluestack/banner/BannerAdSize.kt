/*
 * Lists the public banner sizes. toFrame() maps each one to an internal Frame constant from
 * AdSize, and fromName() turns a name string, such as an XML attribute value, back into a size.
 */
package com.zalnelia.bluestack.banner

import com.zalnelia.bluestack.util.AdSize
import com.zalnelia.bluestack.util.Frame

enum class BannerAdSize {
    BANNER,

    LARGE_BANNER,

    MEDIUM_RECTANGLE,

    FULL_BANNER,

    LEADERBOARD,

    DYNAMIC_BANNER,

    DYNAMIC_LEADERBOARD;

    internal fun toFrame(): Frame {
        // The when is exhaustive with no else, so adding a constant will not compile until it gets
        // a Frame here.
        return when (this) {
            BANNER -> AdSize.BANNER
            LARGE_BANNER -> AdSize.LARGE_BANNER
            MEDIUM_RECTANGLE -> AdSize.MEDIUM_RECTANGLE
            FULL_BANNER -> AdSize.FULL_BANNER
            LEADERBOARD -> AdSize.LEADERBOARD
            DYNAMIC_BANNER -> AdSize.DYNAMIC_BANNER
            DYNAMIC_LEADERBOARD -> AdSize.DYNAMIC_LEADERBOARD
        }
    }

    companion object {
        /**
         * Matches exact, case-sensitive constant names. Any other input, such as "" or "banner",
         * falls back to BANNER, as does "BANNER" itself.
         */
        fun fromName(adSizeName: String): BannerAdSize {
            return when (adSizeName) {
                "LARGE_BANNER" -> LARGE_BANNER
                "MEDIUM_RECTANGLE" -> MEDIUM_RECTANGLE
                "FULL_BANNER" -> FULL_BANNER
                "LEADERBOARD" -> LEADERBOARD
                "DYNAMIC_BANNER" -> DYNAMIC_BANNER
                "DYNAMIC_LEADERBOARD" -> DYNAMIC_LEADERBOARD
                else -> BANNER
            }
        }
    }
}
