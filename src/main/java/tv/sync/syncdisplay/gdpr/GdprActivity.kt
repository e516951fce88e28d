/*
 * Shows a web page that fills the content view and reports how it ended through a broadcast. The
 * URL arrives as an intent extra in onCreate, and onResume opens it once the content view is laid
 * out, with request interception and script injection enabled. The page calls native code through
 * handleNativeCall, which only answers the externalVars request, by evaluating a JavaScript
 * callback that carries the SyncInformations text. Closing the web view broadcasts true and
 * pressing back broadcasts false; both then finish the activity.
 */
package tv.sync.syncdisplay.gdpr

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import tv.sync.syncdisplay.informations.SyncInformations
import tv.sync.syncwebview.ClientOptions
import tv.sync.syncwebview.SyncWebView
import tv.sync.syncwebview.SyncWebViewHandler
import tv.sync.syncwebview.SyncWebViewManager

class GdprActivity : AppCompatActivity(), SyncWebViewHandler {
    private var gdprUrl: String? = null
    private var syncWebView: SyncWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null when the extra is missing, and then onResume opens nothing.
        gdprUrl = intent.getStringExtra("GDPR_URL")
        syncWebView = SyncWebViewManager(this)
    }

    override fun onResume() {
        super.onResume()

        val mainView = this.findViewById<ViewGroup>(android.R.id.content)!!
        if (gdprUrl != null) {
            // Wait for the layout pass so the web view gets the real size of the content view
            mainView.post {
                val opt: ClientOptions = ClientOptions.Builder()
                        .shouldIntercept(true)
                        .filesToInjectJs(arrayOf("index.html"))
                        .build()

                val url = gdprUrl + "?native=true"
                syncWebView?.open(url, mainView, 0, 0, mainView.width, mainView.height, false, this@GdprActivity, opt)
            }
        }
    }

    override fun onBackPressed() {
        sendResult(false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        syncWebView?.configurationChange(newConfig)
    }

    override fun handleNativeCall(data: JSONObject) {
        // getString throws if the message has no method key; callbackId is optional and stays null
        // when absent.
        val method = data.getString("method")
        var callbackId: String? = null
        if (data.has("callbackId")) {
            callbackId = data.getString("callbackId")
        }

        if (method == "externalVars") {
            this.getExternalVars(callbackId)
        }
    }

    override fun syncWebViewClosed() {
        sendResult(true)
    }

    private fun getExternalVars(callbackId: String?) {
        val infosJson = SyncInformations.toString()
        syncWebView?.evaluateJavascript("SyncCore.nativeCallback(" + callbackIdLiteral(callbackId) + ", false, [" + JSONObject.quote(infosJson) + "])",  null)
    }

    /**
     * Renders the id as a JavaScript literal: null becomes null, a numeric id such as " 42 "
     * becomes 42, and anything else becomes a quoted string. NaN and infinite values fall through
     * to the quoted form because numberToString rejects them.
     */
    private fun callbackIdLiteral(callbackId: String?): String {
        if (callbackId == null) {
            return "null"
        }
        val number = callbackId.trim().toDoubleOrNull()
        if (number != null && !number.isNaN() && !number.isInfinite()) {
            return JSONObject.numberToString(number)
        }
        return JSONObject.quote(callbackId)
    }

    /**
     * Both exit paths go through here, so a receiver of GDPR_ACTION learns whether the page closed
     * itself (true) or the user backed out (false).
     */
    private fun sendResult(result: Boolean) {
        val intent = Intent("GDPR_ACTION")
        intent.putExtra("gdpr_result", result)
        sendBroadcast(intent)

        finish()
    }
}
