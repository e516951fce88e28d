// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): what a session measures.
package com.iab.omid.library.madvertise.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {
    private final Partner partner;
    private final WebView webView;
    private final List<VerificationScriptResource> scripts;

    private AdSessionContext(Partner partner, WebView webView, List<VerificationScriptResource> scripts) {
        this.partner = partner;
        this.webView = webView;
        this.scripts = scripts;
    }

    /**
     * Drops contentUrl and customReferenceData, which the SDK keeps, and skips its null check on
     * partner.
     */
    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, webView, null);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJs, List<VerificationScriptResource> scripts, String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, null, scripts);
    }
}
