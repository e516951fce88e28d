package app.device

import android.content.Context

/**
 * The host app's name and package, read once per process.
 */
class AppUtil private constructor(context: Context) {
    val appName: String = context.applicationInfo.loadLabel(context.packageManager).toString()
    val bundleId: String = context.packageName

    /** The app declares no store keywords. */
    val appKeywords: String? = null

    companion object {
        @Volatile
        private var instance: AppUtil? = null

        @JvmStatic
        fun getSharedInstance(context: Context): AppUtil =
            instance ?: synchronized(this) { instance ?: AppUtil(context.applicationContext ?: context).also { instance = it } }
    }
}
