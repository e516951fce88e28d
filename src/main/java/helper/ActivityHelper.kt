package helper

import android.content.Context
import android.view.View
import android.widget.Button
import customerfeedback.CustomerFeedbackButton

/**
 * The "report this ad" button shown over an ad.
 */
class ActivityHelper(context: Context) : CustomerFeedbackButton {
    override val view: View = Button(context).apply { text = "Report" }

    override fun setClickListener(listener: View.OnClickListener) = view.setOnClickListener(listener)
}
