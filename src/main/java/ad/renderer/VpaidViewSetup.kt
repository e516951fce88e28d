/*
 * Creates the VPAID web view on the main dispatcher and suspends the caller until it exists.
 */
package ad.renderer

import ad.webview.SasWebViewHandler
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setupVpaidView(context: Context, urlFilter: (String) -> Boolean): SasWebViewHandler {
    // Perform on the UI thread.
    return withContext(Dispatchers.Main) {
        createVpaidView(context, urlFilter)
    }
}
