// Stand-in for AndroidX core (served only as an AAR): the insets listener of ViewCompat.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
