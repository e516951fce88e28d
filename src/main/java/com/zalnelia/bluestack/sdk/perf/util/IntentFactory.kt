/*
 * Builds explicit intents: a generic one for any activity class with optional extras, and one for
 * InterstitialAdActivity that carries the listener id and, when given, the ad response as a
 * Parcelable. @Keep keeps these members from being removed or renamed by code shrinking.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAdActivity
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

@Keep
internal class IntentFactory {
    companion object {
        @Keep
        @JvmStatic
        fun <T> createIntent(context: Context, targetActivity: Class<T>, bundle: Bundle?): Intent {
            // A null bundle leaves the intent with no extras.
            return Intent(context, targetActivity).also { intent ->
                if (bundle != null) {
                    intent.putExtras(bundle)
                }
            }
        }

        @Keep
        @JvmStatic
        fun createIntentForAdActivity(
            context: Context,
            listenerId: String,
            response: RequestAdResponse?,
        ): Intent {
            // The listener id goes under ad_listener_id_extra; a null response leaves ad_extra out
            // entirely.
            val data = bundleOf(
                "ad_listener_id_extra" to listenerId
            )
            response?.let {
                data.putParcelable("ad_extra", it)
            }
            return createIntent(context, InterstitialAdActivity::class.java, data)
        }
    }
}
