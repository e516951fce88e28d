// Shared by the ad-network stand-ins (Google Mobile Ads, AppLovin MAX, BidMachine): answers on the
// main thread, tells which ad unit ids mean no fill (the setting `adnetwork.nofill`, ids separated
// by commas) and shows an ad as a solid view over the activity.
package adnetworkstub;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

public final class AdNetworkStub {
    private AdNetworkStub() {
    }

    public static boolean isNoFill(String adUnitId) {
        return Arrays.asList(System.getProperty("adnetwork.nofill", "").split(",")).contains(adUnitId);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A solid view standing for a banner. */
    public static View solidView(android.content.Context context, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        return view;
    }

    /**
     * Covers the activity with a solid view; a tap on it is a click, then closes the ad.
     * Returns the view, which the ad's close removes.
     */
    public static View showFullScreen(Activity activity, Runnable onClick, Runnable onClose) {
        View view = solidView(activity, Color.rgb(30, 110, 200));
        view.setOnClickListener(v -> {
            onClick.run();
            ((ViewGroup) v.getParent()).removeView(v);
            onClose.run();
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
