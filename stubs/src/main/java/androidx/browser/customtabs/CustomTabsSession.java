// Stand-in for androidx.browser's CustomTabsSession (androidx.browser is served only as an AAR):
// the browser package a session belongs to.
package androidx.browser.customtabs;

import android.content.ComponentName;

public final class CustomTabsSession {
    private final ComponentName componentName;

    CustomTabsSession(ComponentName componentName) {
        this.componentName = componentName;
    }

    ComponentName getComponentName() {
        return componentName;
    }
}
