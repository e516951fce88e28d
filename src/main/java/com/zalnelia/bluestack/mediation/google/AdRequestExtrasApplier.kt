/*
 * Copies optional extras from a bundle onto a Google ad request builder. Semicolon-separated
 * keywords are added as keywords, and entries of the form key=value are also added as custom
 * targeting on Ad Manager builders. A content URL is set only if it passes the length check.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AbstractAdRequestBuilder
import com.google.android.gms.ads.admanager.AdManagerAdRequest

internal object AdRequestExtrasApplier {
    fun <T : AbstractAdRequestBuilder<T>> applyRequestExtras(
        adRequestBuilder: T,
        bundle: Bundle?,
        context: Context
    ) {
        bundle?.run {
            val keyword: String? = getString("keyword")
            if (!keyword.isNullOrEmpty()) {
                // For "sport;color=blue;" the split gives "sport" and "color=blue", and the
                // trailing empty entry is dropped.
                val keywords = keyword.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                for (value in keywords) {
                    adRequestBuilder.addKeyword(value)

                    // For "color=blue" the key is "color" and the value "blue". For "a=b=c" only
                    // "a" and "b" are used, and "=x" is skipped because its key is empty.
                    if (value.contains("=")) {
                        val keyPair = value.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        val key = keyPair.getOrElse(0) { "" }
                        val v = keyPair.getOrElse(1) { "" }

                        if (key.isNotEmpty() && v.isNotEmpty()) {
                            // Other builder types still receive the keyword but get no custom
                            // targeting.
                            if (adRequestBuilder is AdManagerAdRequest.Builder) {
                                adRequestBuilder.addCustomTargeting(key, v)
                            }
                        }
                    }
                }
            }

            val contentUrl = getString("contentUrl")
            // If valid, this overrides any content URL set on the builder earlier.
            if (contentUrl != null && isValidContentUrl(contentUrl)) {
                adRequestBuilder.setContentUrl(contentUrl)
            }
        }
    }

    fun isValidContentUrl(url: String?): Boolean {
        if (null == url) {
            return false
        }

        // Characters up to and including space are trimmed first, so a 520-character URL with 10
        // spaces of padding counts as 510 and passes.
        val trimmedUrl = url.trim { it <= ' ' }
        return trimmedUrl.isNotEmpty() && trimmedUrl.length <= 512
    }
}
