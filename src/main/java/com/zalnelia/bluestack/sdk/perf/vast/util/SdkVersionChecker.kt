/*
 * Decides whether an SDK version string passes a minimum-version check by reading only its first
 * two dot-separated parts as leading integers; blank or unparsable input passes.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util

object SdkVersionChecker {
    /** True when [sdkVersion] is blank, has no leading major number, or is at least 4.1. */
    @JvmStatic
    fun isCompatibleVersion(sdkVersion: String?): Boolean {
        if (sdkVersion.isNullOrBlank()) return true
        val parts = sdkVersion.trim().split(".")
        fun parseLeadingNumber(part: String?): Int {
            if (part == null) return 0
            // Keeps only the leading digits, so "1-beta" reads as 1 and "rc2" as 0; for example,
            // "4.0.9" gives major 4 and minor 0, which fails.
            val digits = part.trim().takeWhile { it.isDigit() }
            return digits.toIntOrNull() ?: 0
        }
        val major = parseLeadingNumber(parts.getOrNull(0))
        val minor = parseLeadingNumber(parts.getOrNull(1))
        return when {
            major == 0 -> true
            major > 4 -> true
            major == 4 && minor >= 1 -> true
            else -> false
        }
    }
}
