// Stand-in for androidx.browser's CustomTabsCallback (androidx.browser is served only as an AAR).
package androidx.browser.customtabs;

public class CustomTabsCallback {
}
