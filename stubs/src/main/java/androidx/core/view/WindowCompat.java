// Stand-in for AndroidX core (served only as an AAR): WindowCompat over the platform Window.
package androidx.core.view;

import android.os.Build;
import android.view.Window;

public final class WindowCompat {
    private WindowCompat() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
        }
    }
}
