/*
 * Fills a Google ad request builder from mediation extras. configureAdRequest splits the keyword
 * string into tokens and adds each one as a keyword. On Ad Manager builders it also turns
 * key=value tokens into custom targeting, then sets the extras content URL when isValidContentUrl
 * accepts it.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AbstractAdRequestBuilder
import com.google.android.gms.ads.admanager.AdManagerAdRequest

object AdsUtils {

    /**
     * The maximum length for contentUrl is 512 characters.
     */
    private const val CONTENT_URL_MAX_LENGTH = 512

    /**
     * Accepts a URL whose trimmed length is 1 to 512. The trim drops characters up to and
     * including space, so a blank string fails.
     */
    fun isValidContentUrl(contentUrl: String?): Boolean {
        return if (contentUrl != null && contentUrl.trim { it <= ' ' }.isNotEmpty() && contentUrl.trim { it <= ' ' }.length <= CONTENT_URL_MAX_LENGTH) {
            true
        } else {
            false
        }
    }

    fun <T : AbstractAdRequestBuilder<T>> configureAdRequest(adRequestBuilder: T, mediationExtras: Bundle?, context: Context) {
        if (mediationExtras != null) {
            val keyword = mediationExtras.getString("keyword")
            if (!keyword.isNullOrEmpty()) {
                // For "sport;city=paris;" the split yields "sport", "city=paris" and a trailing
                // empty token, which is dropped.
                val keywordTokens = keyword.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                for (token in keywordTokens) {
                    adRequestBuilder.addKeyword(token)
                    if (token.contains("=")) {
                        // For "a=b=c" the key is "a" and the value is "b"; later parts are
                        // ignored.
                        val keyValuePairs = token.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                        // Tokens such as "key=" or "=" leave fewer than two parts
                        val key = keyValuePairs.getOrElse(0) { "" }
                        val value = keyValuePairs.getOrElse(1) { "" }
                        if (key.isNotEmpty() && value.isNotEmpty()) {
                            // Only Ad Manager builders take custom targeting; other builders keep
                            // just the keyword.
                            if (adRequestBuilder is AdManagerAdRequest.Builder) {
                                adRequestBuilder.addCustomTargeting(key, value)
                            }
                        }
                    }
                }
            }

            val contentUrl: String? = mediationExtras.getString("contentUrl")
            if (contentUrl != null && isValidContentUrl(contentUrl)) {
                adRequestBuilder.setContentUrl(contentUrl)
            }
        }
    }
}
