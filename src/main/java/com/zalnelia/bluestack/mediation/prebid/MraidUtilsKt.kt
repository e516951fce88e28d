/*
 * Reports whether markup contains mraid.js as a whole word, not inside a longer name.
 */
package com.zalnelia.bluestack.mediation.prebid

fun hasMraid(adm: String): Boolean {
    val matcher = Regex("\\bmraid\\.js\\b")
    return matcher.containsMatchIn(adm)
}
