/*
 * Drops the "android-id" header when privacy settings restrict data; otherwise the same map comes
 * back unchanged.
 */
package com.zalnelia.bluestack.http

import com.zalnelia.bluestack.DependencyProvider

internal abstract class PrivacyHeaderFilter {

    companion object {

        /**
         * Filters out [header] entries based on privacy params.
         */
        @JvmStatic
        fun filter(header: Map<String, String>): Map<String, String> {

            return removeAndroidId(header)
        }

        private fun removeAndroidId(headers: Map<String, String>): Map<String, String> {

            if (!DependencyProvider.privacySettings.shouldRestrictData()) {
                return headers
            }

            val androidIdHeaderNames = listOf("android-id")

            // The key match is exact and case-sensitive: {"android-id":"a","ua":"b"} yields
            // {"ua":"b"}, while an "Android-Id" key is kept.
            val retValue = headers.filterKeys { !androidIdHeaderNames.contains(it) }

            return retValue
        }
    }
}
