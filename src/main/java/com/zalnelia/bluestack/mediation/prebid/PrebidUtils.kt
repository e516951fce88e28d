/*
 * Detects MRAID markup by finding mraid.js as a whole word, so text such as mraid.json does not
 * match.
 */
package com.zalnelia.bluestack.mediation.prebid

fun String.isMRAID(): Boolean {
    return "\\bmraid\\.js\\b".toRegex().containsMatchIn(this)
}
