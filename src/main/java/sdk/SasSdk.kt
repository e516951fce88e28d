package sdk

import ad.response.AdFormat
import ads.measurement.MeasurementAdapter
import android.content.Context
import android.location.Location
import app.debug.AppLogger
import library.LibraryInfo

/**
 * The display SDK's start and configuration. initialize must run once before any ad call; later
 * calls change nothing.
 */
object SasSdk {
    @Volatile
    var applicationContext: Context? = null
        private set

    /** Bounds the whole ad load, configuration fetch included, in ms. */
    var timeout: Long = 10_000L

    val adCallTimeout: Long get() = timeout

    /** A location set by the app, sent with ad calls while ad tracking is allowed. */
    var locationConfig: Location? = null

    val defaultAdFormatType: AdFormat = AdFormat.UNKNOWN

    val isConfigured: Boolean get() = applicationContext != null

    fun isInitialized(): Boolean = isConfigured

    @Synchronized
    fun initialize(context: Context) {
        if (applicationContext != null) return
        val appContext = context.applicationContext ?: context
        applicationContext = appContext
        MeasurementAdapter.getInstance().activate(appContext, LibraryInfo.version, OM_PARTNER)
        AppLogger.getInstance().info("Display SDK initialized, version ${LibraryInfo.version}")
    }

    private const val OM_PARTNER = "Callara"

    fun setLoggingEnabled(enabled: Boolean) {
        AppLogger.getInstance().setEnabled(enabled)
    }
}
