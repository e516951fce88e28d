/*
 * Web view client for the VPAID player that starts playback once the player page has loaded and
 * turns every navigation the page attempts into a click report. Both shouldOverrideUrlLoading
 * variants return true, so the WebView itself never follows a link. Every other callback is left
 * empty.
 */
package com.zalnelia.bluestack.sdk.perf.vpaid;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VpaidWebViewClient extends WebViewClient {


    private VpaidEventListener listener;

    public VpaidWebViewClient(VpaidEventListener vpaidEventListener) {
        listener = vpaidEventListener;
    }

    @Override
    public void onLoadResource(WebView view, String url) {

    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Matched by suffix, so the bundled player page triggers play() whatever the URL prefix;
        // other pages get no call.
        if (url.endsWith("www/vpaid_player.html")){
            view.loadUrl("javascript:play()");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        listener.onUrlClicked(url);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        listener.onUrlClicked(request.getUrl().toString());
      return true;
    }
}
