/*
 * Alert dialog with a report button and a why-this-ad button, each forwarded to the listener. A
 * button press also dismisses the dialog, so onDismissed follows unless dismiss(false) turned it
 * off.
 */
package customerfeedback

import android.app.AlertDialog
import android.content.Context

internal class CustomerFeedbackIntermediateDialogImpl(context: Context, frameworkVersionString: String) :
    CustomerFeedbackIntermediateDialog {

    private var listener: CustomerFeedbackIntermediateDialog.Listener? = null
    /**
     * Read by the dismiss listener. dismiss(false) sets it false so a dismissal made by code stays
     * silent.
     */
    private var notifyDismiss = true
    private val dialog = AlertDialog.Builder(context)
        .setTitle(frameworkVersionString)
        .setPositiveButton("Report this ad") { _, _ -> listener?.onFeedbackRequested() }
        .setNeutralButton("Why this ad?") { _, _ -> listener?.onClickthrough() }
        .setOnDismissListener { if (notifyDismiss) listener?.onDismissed() }
        .create()

    override fun setListener(listener: CustomerFeedbackIntermediateDialog.Listener) {
        this.listener = listener
    }

    override fun show() = dialog.show()

    /**
     * The flag is set before dismissing because the dismiss listener reads it. It keeps the last
     * value passed.
     */
    override fun dismiss(notify: Boolean) {
        notifyDismiss = notify
        dialog.dismiss()
    }
}
