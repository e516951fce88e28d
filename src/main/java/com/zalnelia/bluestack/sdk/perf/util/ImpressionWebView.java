/*
 * Shows the script impressions of an ad response by putting them all into the head of an otherwise
 * empty HTML page and loading it with JavaScript enabled. The response's impression array is
 * cleared afterwards.
 */
package com.zalnelia.bluestack.sdk.perf.util;

import android.content.Context;
import android.webkit.WebView;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;

/**
 * WebView that loads the script impressions of an ad response into an empty page.
 */
public class ImpressionWebView extends WebView {
    private StringBuilder impressionsBuffer;

    public ImpressionWebView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        getSettings().setJavaScriptEnabled(true);
        impressionsBuffer = new StringBuilder("<html><head>");
    }

    public void loadImpressions(RequestAdResponse resp) {
        if (resp == null || resp.getScriptImpressions() == null || resp.getScriptImpressions().length == 0) {
            return;
        }
        // The buffer is rebuilt on each call, so snippets from an earlier response are not
        // repeated in the new page.
        impressionsBuffer = new StringBuilder("<html><head>");
        for (int i = 0; i < resp.getScriptImpressions().length; i++) {
            impressionsBuffer.append(resp.getScriptImpressions()[i]);
        }
        impressionsBuffer.append("</head><body></body></html>");
        loadData(impressionsBuffer.toString(), "text/html;charset=utf-8", "UTF-8");
        // Clearing the array makes a repeat call with the same response hit the early return, so
        // its impressions are not loaded twice.
        resp.setScriptImpressions(null);
    }
}
