package tv.sync.syncwebview

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Open a page using the Custom Tabs.
 */
class SyncCustomTabsActivity : AppCompatActivity() {


    private var customTabView: CustomTabWebView? = null
    private var url = ""

    /**
     * Set once the tab is launched. The next onResume, when the user returns from the tab,
     * finishes this activity.
     */
    private var customTabsOpened: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Avoid to reload the webview every time the SyncCustomTabsActivity activity is restored
        if (savedInstanceState?.getBoolean(ALREADY_OPENED) == true) {
            finish()
        } else {
            // Create the custom tab webView
            customTabView = CustomTabWebView(
                this,
                intent.getStringExtra(PACKAGE_NAME) ?: ""
            )
            // Missing extras fall back to empty strings.
            url = intent.getStringExtra(URL_TO_OPEN) ?: ""
        }
    }


    // Open the custom tab after the activity resumes
    override fun onResume() {
        super.onResume()

        if (!customTabsOpened) {
            customTabView?.loadUrl(url)
            customTabsOpened = true
        } else {
            finish()
        }
    }


    // Save the customTabsOpened state
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(ALREADY_OPENED, customTabsOpened)
        super.onSaveInstanceState(outState)
    }


    // Clear the custom tab reference
    override fun onDestroy() {
        // Unbinds the Custom Tabs service before this activity's context goes away.
        customTabView?.destroy()
        customTabView = null
        super.onDestroy()
    }



    companion object {
        const val URL_TO_OPEN = "urltoopen"         // The url webpage to be loaded
        const val PACKAGE_NAME = "packagename"      // The package string to be connected to CustomTabs

        const val ALREADY_OPENED = "alreadyopened"      // SavedInstanceState flag params
    }
}
