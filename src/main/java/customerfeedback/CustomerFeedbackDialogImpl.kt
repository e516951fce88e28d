/*
 * Shows an alert dialog titled with the version string, with one item per reason. The chosen
 * reason, or null when the dialog is cancelled, goes to the listener that was set last.
 */
package customerfeedback

import android.app.AlertDialog
import android.content.Context

/**
 * Lists the reasons; choosing one, or cancelling, ends the dialog.
 */
internal class CustomerFeedbackDialogImpl(context: Context, reasons: List<Reason>, frameworkVersionString: String) :
    CustomerFeedbackDialog {

    private var listener: CustomerFeedbackDialog.DialogListener? = null
    /**
     * Item positions follow the order of reasons, so which indexes reasons directly. A choice made
     * before setListener is dropped.
     */
    private val dialog = AlertDialog.Builder(context)
        .setTitle(frameworkVersionString)
        .setItems(reasons.map { it.text }.toTypedArray()) { _, which -> listener?.onReasonSelected(reasons[which]) }
        .setOnCancelListener { listener?.onReasonSelected(null) }
        .create()

    override fun show() = dialog.show()

    override fun setListener(listener: CustomerFeedbackDialog.DialogListener) {
        this.listener = listener
    }
}
