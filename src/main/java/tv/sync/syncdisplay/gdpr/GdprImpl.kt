/*
 * open registers a not-exported receiver for the GDPR_ACTION broadcast, then starts GdprActivity
 * with the URL. The first broadcast unregisters the receiver and clears the listener before
 * passing on gdpr_result, so each open reports at most once. A later open or destroy drops any
 * listener still waiting.
 */
package tv.sync.syncdisplay.gdpr

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * Opens the consent page in GdprActivity and hands its answer ("GDPR_ACTION" broadcast) to the
 * listener once.
 */
class GdprImpl(context: Context) : Gdpr {
    private val context: Context = context.applicationContext ?: context
    private var listener: GdprListener? = null
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The listener is read before unregister clears it.
            val answered = listener
            unregister()
            // A broadcast without gdpr_result counts as a refusal.
            answered?.onGdprResult(intent.getBooleanExtra("gdpr_result", false))
        }
    }

    override fun open(url: String?, listener: GdprListener?) {
        if (url.isNullOrEmpty()) return
        unregister()
        this.listener = listener
        ContextCompat.registerReceiver(context, receiver, IntentFilter("GDPR_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED)
        registered = true
        // FLAG_ACTIVITY_NEW_TASK is needed because an application context has no task of its own.
        context.startActivity(
            Intent(context, GdprActivity::class.java)
                .putExtra("GDPR_URL", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun unregister() {
        listener = null
        if (registered) {
            registered = false
            context.unregisterReceiver(receiver)
        }
    }

    override fun destroy() {
        unregister()
    }
}
