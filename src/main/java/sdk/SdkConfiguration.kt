package sdk

import android.content.Context

/**
 * The display SDK's configuration as the bidding adapter reaches it: the SDK start of [SasSdk].
 */
object SdkConfiguration {
    fun isConfigured(): Boolean = SasSdk.isConfigured

    fun configure(context: Context) = SasSdk.initialize(context)

    fun setLoggingEnabled(enabled: Boolean) = SasSdk.setLoggingEnabled(enabled)
}
