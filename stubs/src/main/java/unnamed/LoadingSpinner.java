package unnamed;

import android.content.Context;
import android.widget.ProgressBar;

/** Stand-in for the spinner shown while a web overlay loads: a plain indeterminate progress bar. */
public class LoadingSpinner extends ProgressBar {
    public LoadingSpinner(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
