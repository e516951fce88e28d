/*
 * Removes the listed privacy query parameters from a Uri when privacy settings restrict data, by
 * clearing the query and re-adding every other parameter; otherwise the Uri comes back unchanged.
 */
package com.zalnelia.bluestack.http

import android.net.Uri
import com.zalnelia.bluestack.DependencyProvider

internal abstract class PrivacyUriFilter {

    companion object {

        /**
         * Filters out [uri] query parameters based on privacy params.
         *
         * @return Filtered uri
         */
        @JvmStatic
        fun filter(uri: Uri): Uri {

            return removePrivateParams(uri)
        }

        private fun removePrivateParams(uri: Uri): Uri {

            if (!DependencyProvider.privacySettings.shouldRestrictData()) {
                return uri
            }

            val privacyParams = listOf("gender", "age", "long", "lat", "o[andadvid]")

            // queryParameterNames throws for opaque, non-hierarchical Uris, but only on this
            // restricting path.
            val queryParameterNames = uri.queryParameterNames

            val builder = uri.buildUpon().clearQuery()

            queryParameterNames.forEach {
                if (!privacyParams.contains(it)) {
                    // getQueryParameter returns only the first value, so ?id=1&lat=2&id=3 becomes
                    // ?id=1.
                    builder.appendQueryParameter(it, uri.getQueryParameter(it))
                }
            }

            return builder.build()
        }
    }
}
