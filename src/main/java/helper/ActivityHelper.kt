package helper

import android.app.Activity
import android.view.View
import android.widget.Button
import customerfeedback.CustomerFeedbackButton

/**
 * The "report this ad" button shown over an ad in the given activity.
 */
class ActivityHelper(activity: Activity) : CustomerFeedbackButton {
    override val view: View = Button(activity).apply { text = "Report" }

    override fun setClickListener(listener: View.OnClickListener) = view.setOnClickListener(listener)
}
