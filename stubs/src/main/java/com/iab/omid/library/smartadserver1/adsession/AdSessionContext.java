// Stand-in for the IAB Open Measurement SDK (partner build) that the display SDK measures with: the called members only; sessions record nothing.
package com.iab.omid.library.smartadserver1.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {
    private AdSessionContext() {
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        return new AdSessionContext();
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent, List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        return new AdSessionContext();
    }
}
