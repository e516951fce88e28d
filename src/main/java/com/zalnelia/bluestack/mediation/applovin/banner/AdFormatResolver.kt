package com.zalnelia.bluestack.mediation.applovin.banner

import com.applovin.mediation.MaxAdFormat

/**
 * Utility object for getting the correct [MaxAdFormat][com.applovin.mediation.MaxAdFormat]
 * based on the requested width and height.
 */
object AdFormatResolver {
    /**
     * @param width     The requested ad width.
     * @param height    The requested ad height.
     * @return          A [MaxAdFormat] based on the width and height parameters.
     */
    fun resolveFormat(width: Int, height: Int): MaxAdFormat =
        if ((width == 320) && (height == 50)) {
            MaxAdFormat.BANNER
        } else if ((width == 728) && (height == 90)) {
            MaxAdFormat.LEADER
        } else if ((width == 300) && (height == 250)) {
            MaxAdFormat.MREC
        } else if (width >= MaxAdFormat.LEADER.size.width) {
            MaxAdFormat.LEADER
        } else {
            MaxAdFormat.BANNER
        }
}
