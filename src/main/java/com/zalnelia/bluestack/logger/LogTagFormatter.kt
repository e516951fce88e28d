/*
 * Builds a log tag from the text before the first ':' or '...', dropping 'MNG': 'MNGBanner:x'
 * gives 'BlueStack:Banner'.
 */
package com.zalnelia.bluestack.logger

internal object LogTagFormatter {

    fun toLogTag(tag: String): String {
        val trimmedTag = tag.replace("...", ":").split(":").firstOrNull()
        return if(trimmedTag != "MNG-Ads-SDK" && trimmedTag != null) {
            "BlueStack:${trimmedTag.replace("MNG", "")}"
        } else {
            "BlueStack"
        }
    }
}
