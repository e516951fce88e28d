package com.zalnelia.bluestack.sdk.perf.view;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelia.bluestack.sdk.perf.base.WebAdView;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;

/**
 * The WebView of an HTML ad: tells its listener when the page shows, when the user follows a link
 * and what the page logs, and its viewability session when it shows.
 */
public class AdWebView extends WebAdView {
    private final AdWebViewListener listener;
    private final ViewabilityListener viewabilityListener;

    public AdWebView(Context context, AdWebViewListener listener, ViewabilityListener viewabilityListener, Boolean renderFlag) {
        super(context);
        this.listener = listener;
        this.viewabilityListener = viewabilityListener;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (AdWebView.this.viewabilityListener != null) {
                    AdWebView.this.viewabilityListener.onPageLoaded(AdWebView.this);
                }
                AdWebView.this.listener.onPageShown();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only a link the user touched leaves the ad; the page's own loads stay in it.
                if (isTouched()) {
                    AdWebView.this.listener.onUrlClicked(url);
                    return true;
                }
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                AdWebView.this.listener.onLog(consoleMessage.message());
                return true;
            }
        });
    }

    public interface AdWebViewListener {
        void onPageShown();

        void onUrlClicked(String url);

        void onLog(String message);
    }
}
