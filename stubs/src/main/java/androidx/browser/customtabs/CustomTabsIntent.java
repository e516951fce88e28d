// Stand-in for androidx.browser's CustomTabsIntent (androidx.browser is served only as an AAR): a
// VIEW intent for the session's browser.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CustomTabsIntent {
    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public Builder(CustomTabsSession session) {
            Bundle extras = new Bundle();
            // The session binder is always put as null here, whereas the library puts the binder
            // of the session it is given.
            extras.putBinder(EXTRA_SESSION, null);
            intent.putExtras(extras);
            if (session != null && session.getComponentName() != null) {
                intent.setPackage(session.getComponentName().getPackageName());
            }
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }
    }
}
