// Stand-in for androidx.browser's CustomTabsClient (androidx.browser is served only as an AAR): binds
// the browser's Custom Tabs service; warm-up and sessions need no call to the browser here.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class CustomTabsClient {
    public static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    private final ComponentName componentName;

    CustomTabsClient(ComponentName componentName) {
        this.componentName = componentName;
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        Intent intent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    public boolean warmup(long flags) {
        return true;
    }

    public CustomTabsSession newSession(CustomTabsCallback callback) {
        return new CustomTabsSession(componentName);
    }
}
