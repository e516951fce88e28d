/*
 * Shows an HTML/JS ad in a WebView and maps its page events onto the viewability tracker and the
 * HtmlAdViewListener. Its WebViewClient reports page load and impression when a page finishes,
 * logs load failures, and turns navigations that follow a user touch into click callbacks. Touch
 * state comes from BaseWebView, and loadData is the entry point that loads the ad markup.
 */
package com.zalnelia.bluestack.renderer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelia.bluestack.renderer.adcreative.HtmlAdView;
import com.zalnelia.bluestack.renderer.adcreative.HtmlAdViewListener;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.util.DebugLog;

/**
 * A WebView specialized view that display an html/js ad.
 * <p>
 * This view implements the HtmlAdView with a WebView.
 *
 */
public class AdWebView extends BaseWebView implements HtmlAdView {

    private final ViewabilityListener viewabilityTracker;
    private final int backgroundColor;

    private HtmlAdViewListener listener;

    public AdWebView(Context context, ViewabilityListener viewabilityTracker, int backgroundColor) {
        super(context);

        this.backgroundColor = backgroundColor;
        this.viewabilityTracker = viewabilityTracker;

        setupWebView();
    }

    private void setupWebView() {
        setBackgroundColor(this.backgroundColor);
        // DOM storage lets ad scripts use localStorage and sessionStorage.
        getSettings().setDomStorageEnabled(true);

        // Compatibility mode lets the WebView load some insecure content inside a secure page
        // instead of blocking all of it.
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Page load is reported before the impression, and both reach the tracker before
                // the listener is told the page is ready.
                if (viewabilityTracker != null) {
                    viewabilityTracker.onPageLoaded(AdWebView.this);
                    viewabilityTracker.onImpression(AdWebView.this);
                }

                if (listener != null) {
                    listener.onPageReady();
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // Load failures are only logged; the listener is not told, so onPageReady can
                // still arrive later.
                DebugLog.e("AdWebView",
                        String.format("Failed to load web resource url (%s)", webResourceRequest.getUrl().toString())
                                + ": { code: " + webResourceError.getErrorCode() + ", message: " + webResourceError.getDescription() + " }");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                DebugLog.e("AdWebView",
                        String.format("Failed to load web resource url (%s)", request.getUrl().toString())
                                + ": { status: " + errorResponse.getStatusCode() + ", reason: " + errorResponse.getReasonPhrase() + " }");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation in this view after reporting it as a
                // click; false lets the WebView load it itself. Because the touched flag is never
                // reset, every navigation after the first released touch is handled as a click.
                boolean touched = isTouched();
                if (touched) {
                    if (listener != null) {
                        listener.onClicked(url);
                    }
                }
                return touched;
            }
        });
    }

    @Override
    public void loadData(String baseUrl, String data) {
        // The base URL resolves relative links in the markup, and the null history URL leaves the
        // history entry at its default.
        loadDataWithBaseURL(baseUrl, data, "text/html;charset=utf-8", "UTF-8", null);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing is skipped while the view has zero width or height.
        if (getWidth() > 0 && getHeight() > 0) {
            super.draw(canvas);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setHTMLAdViewListener(HtmlAdViewListener listener) {
        this.listener = listener;
    }
}
