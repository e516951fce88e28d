/*
 * An HtmlAdView that also exposes the WebView it currently uses.
 */
package com.zalnelia.bluestack.renderer.adcreative;

import android.webkit.WebView;

public interface WebHtmlAdView extends HtmlAdView {
    WebView getCurrentWebView();
}
