package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.util.Frame

/**
 * Extracts a [Frame] from a size map holding `forceSizeHeight`/`forceSizeWidth`.
 */
object FrameParser {

    /**
     * Extracts a [Frame] from the size configuration map.
     *
     * @param sizeMap the size configuration map, or null
     * @return a [Frame] with width and height in dp, or null if not parseable
     */
    @JvmStatic
    fun parseFrame(sizeMap: Map<String, String>?): Frame? {
        if (sizeMap.isNullOrEmpty()) return null

        val heightStr = sizeMap["forceSizeHeight"]
        val widthStr = sizeMap["forceSizeWidth"]

        if (heightStr == null || widthStr == null) return null

        // Keys are read height first but Frame takes width first. "320" and "50" give Frame(320,
        // 50); "320dp" or "" fails toInt and returns null.
        return try {
            Frame(widthStr.toInt(), heightStr.toInt())
        } catch (_: Exception) {
            null
        }
    }
}
