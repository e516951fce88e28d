// Stand-in for androidx.core (served only as an AAR): the safe insets of the platform's cutout.
package androidx.core.view;

import android.view.DisplayCutout;

public final class DisplayCutoutCompat {
    private final DisplayCutout cutout;

    DisplayCutoutCompat(DisplayCutout cutout) {
        this.cutout = cutout;
    }

    public int getSafeInsetLeft() {
        return cutout.getSafeInsetLeft();
    }

    public int getSafeInsetTop() {
        return cutout.getSafeInsetTop();
    }

    public int getSafeInsetRight() {
        return cutout.getSafeInsetRight();
    }

    public int getSafeInsetBottom() {
        return cutout.getSafeInsetBottom();
    }
}
