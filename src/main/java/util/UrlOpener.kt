package util

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens a URL in the browser from the given activity.
 */
class UrlOpener(private val activity: Activity) {
    fun open(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
