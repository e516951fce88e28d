/*
 * Shows the URL passed in the launching intent's extras inside a full-screen WebView with
 * JavaScript, zoom and DOM storage enabled. Web links stay in the view, while store hosts, .apk
 * links and other schemes go to an external app through ACTION_VIEW. If no app can take such a
 * link, a browser fallback URL in it is tried; failing that, the activity closes after five
 * seconds unless the user has moved on. Once an external app has been launched, onStop finishes
 * the activity.
 */
package com.zalnelia.bluestack.sdk.perf.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InAppWebView extends Activity {


    public static final String URL_EXTRA = "extra_url";
    /**
     * Marker for the fallback address inside a link; loadFallBackUrl splits the link on it.
     */
    private static final String FALLBACK_URL_KEY = "S.browser_fallback_url";
    /**
     * Set for every URL the client intercepts, so the delayed check can tell whether the user
     * navigated away from a failed link.
     */
    private String mLastUrl;
    private String mExceptionUrl;
    private boolean mFinishRequest;

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeInAppWebView(String url) {
        WebView webview = new WebView(this);

        setContentView(webview);
        WebSettings webSettings = webview.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                String host = Uri.parse(url).getHost();
                mLastUrl = url;
                // For example, an https link on play.google.com skips this branch and opens
                // externally, whereas an ordinary https page loads in place.
                if ((url.startsWith("http:") || url.startsWith("https:"))
                        && !"play.google.com".equals(host)
                        && !"market.android.com".equals(host)
                        && !url.endsWith(".apk")) {
                    view.loadUrl(url);
                    return true;
                }

                try {
                    Intent externalIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(externalIntent);
                    // Makes onStop finish this activity once the external app covers it.
                    mFinishRequest = true;
                    return true;
                } catch (ActivityNotFoundException e) {
                    if (!loadFallBackUrl(url, view)) {
                        mExceptionUrl = url;
                    }

                    //in case fail finish activity after 5 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (InAppWebView.this.mExceptionUrl != null
                                    && InAppWebView.this.mLastUrl != null
                                    && InAppWebView.this.mLastUrl.equals(InAppWebView.this.mExceptionUrl)) {
                                InAppWebView.this.finish();
                            }
                        }
                    }, 5000);
                    return true;
                }
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different scales.
                Activity activity = (Activity) view.getContext();
                activity.setTitle("Loading...");
                // The WebView reports progress 0–100, while the window expects 0–10000, so 100
                // becomes 10000.
                activity.setProgress(progress * 100);
                if (progress == 100) {
                    activity.setTitle(view.getUrl());
                }
            }
        });

        webview.loadUrl(url);
    }

    /**
     * Check if we have a fallback url and try to load it
     *
     * @param url
     * @param view
     * @return true if fallback url was loaded correctly, false in other case
     */
    private boolean loadFallBackUrl(String url, WebView view) {
        if ((url.isEmpty() || !url.contains(FALLBACK_URL_KEY))) {
            return false;
        }

        String[] splitUrl = url.split(FALLBACK_URL_KEY);
        if(splitUrl == null || splitUrl.length != 2 || splitUrl[1] == null || splitUrl[1].isEmpty()) {
            return false;
        }

        url = splitUrl[1];
        int indexToStartCut = url.indexOf(';');
        // Rejects a missing ';' (-1) and an empty value (0).
        if (indexToStartCut < 1) {
            return false;
        }
        url = url.substring(1, indexToStartCut);
        try {
            url = URLDecoder.decode(url, "UTF-8");
            view.loadUrl(url);
        } catch (UnsupportedEncodingException e) {
            // Loads the undecoded value if UTF-8 decoding throws.
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = this;
        // Window features must be requested before setContentView, which runs later in
        // initializeInAppWebView.
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        activity.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }
        String url = extras.getString(URL_EXTRA);
        initializeInAppWebView(url);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped when the activity is already finishing, and the flag is reset before finish is
        // called.
        if (!isFinishing() && mFinishRequest) {
            mFinishRequest = false;
            finish();
        }
    }
}
