/*
 * Hosts an AdWebView that fills a FrameLayout and turns its WebViewClient events into
 * AdViewListener calls. Layout passes are reported as laid out, URL navigations as clicks, page
 * finish as load finished, and resource or HTTP errors as load errors. The inner client reads the
 * outer listener field on each event, so events after destroy has cleared it reach nobody.
 */
package com.zalnelia.sdk.ads.core.ui.AdView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalnelia.sdk.ads.core.base.web.AdWebView;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;

public class HTMLAdView extends FrameLayout implements AdView {

    public AdWebView adWebView;
    public AdViewListener adViewStateListener;

    public HTMLAdView(Context context, AdWebView adWebView) {
        super(context);
        this.adWebView = adWebView;
        this.adWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The client is installed before the view is attached, and every page event below goes
        // through it.
        this.adWebView.setWebViewClient(new AdWebViewClient());
        addView(adWebView);
    }

    @Override
    public void loadAd(String adContent) { }

    @Override
    public View getAdView() {
        return this;
    }

    @Override
    public void setAdViewListener(AdViewListener adViewStateListener) {
        this.adViewStateListener = adViewStateListener;
    }

    /**
     * Call this at most once: it nulls adWebView, so a second call would dereference null at
     * cleanUp.
     */
    @Override
    public void destroy() {
        // The listener is cleared before cleanUp, so callbacks triggered while tearing down the
        // web view are dropped.
        adViewStateListener = null;
        adWebView.cleanUp();
        adWebView = null;
        removeAllViews();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adViewStateListener != null) {
            adViewStateListener.onAdViewLaidOut();
        }
    }

    public class AdWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (adViewStateListener != null) {
                adViewStateListener.onAdViewClicked(url);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (adViewStateListener != null) {
                adViewStateListener.onAdViewLoadFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (adViewStateListener != null) {
                adViewStateListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (adViewStateListener != null) {
                adViewStateListener.onAdViewLoadError(new ZalneliaAdsError(ErrorCodes.AdHtmlNotLoaded));
            }
        }
    }
}
