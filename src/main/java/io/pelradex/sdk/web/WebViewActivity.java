/*
 * Shows a full-screen, transparent WebView for one of three SDK features (splash screen, daily
 * bonus, more apps), chosen by the "eventName" intent extra, and loads the page given by the
 * "webViewUrl" extra. onCreate fires that feature's open callback and builds the WebView with
 * JavaScript and a bridge object. If the main page fails to load, the URL is missing, or setup
 * throws, it fires the feature's error callback and finishes. onDestroy fires the feature's closed
 * callback and tears the WebView down. Static fields expose the live instance and its layout,
 * spinner methods overlay a loading indicator that hideSpinner later removes, and openNewPage
 * reuses the WebView and bridge built in onCreate.
 */
package io.pelradex.sdk.web;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.internal.PelradexMoreAppsManager;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import unnamed.LoadingSpinner;

public class WebViewActivity extends Activity {
    private String TAG = "WebViewActivity";
    private WebView webView;
    /**
     * Lowercased, trimmed copy of the intent extra. Every switch in the class reads it, so
     * openNewPage replacing it changes which callbacks later errors and onDestroy report.
     */
    private String eventName;

    /**
     * Created only in onCreate and only when a URL is present; openNewPage dereferences it.
     */
    public JavascriptBridge javascriptBridge;

    /**
     * Static, so the value from the latest onCreate is what spinner and hide tasks see; onDestroy
     * sets it to null, and those tasks check for null before touching it.
     */
    public static RelativeLayout relativeLayout;
    /**
     * Overwritten by whichever spinner method ran last.
     */
    public RelativeLayout.LayoutParams plp;
    /**
     * Non-null means the advanced spinner has been created; showAdvanceSpinner returns early while
     * it is set, and hideSpinner clears it so a later call builds a new one.
     */
    public LoadingSpinner spinnerLoading;
    /**
     * Same role for the fallback spinner; showBasicSpinner returns null while it is set.
     */
    public ProgressBar progressBar;

    /**
     * Assigned in onCreate before any WebView callback can run, and cleared in onDestroy; the
     * error handlers use it as the context and as the instance to finish.
     */
    private static WebViewActivity activity;
    public static WebViewActivity getActivity()
    {
        return activity;
    }

    /**
     * Posts the work to the UI thread so it may be called from any thread. Each spinner that
     * exists is hidden, detached and nulled before the WebView is made visible, so it needs
     * webView to be non-null when the task runs.
     */
    public void hideSpinner() {
        LoggingUtil.d("Hiding spinner!!");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (spinnerLoading != null)
                {
                    spinnerLoading.setVisibility(View.GONE);
                    if (relativeLayout != null)
                    {
                        relativeLayout.removeView(spinnerLoading);
                    }
                    spinnerLoading = null;
                }
                if (progressBar != null)
                {
                    progressBar.setVisibility(View.GONE);
                    if (relativeLayout != null)
                    {
                        relativeLayout.removeView(progressBar);
                    }
                    progressBar = null;
                }
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if developer set an orientation override
        try {
            // Only the exact lowercase strings "portrait" and "landscape" take effect; any other
            // value keeps the default orientation. The sensor variants still let the device flip
            // between the two sides of the chosen orientation.
            if (WebManager.webViewActivityOrientation != null) {
                if (WebManager.webViewActivityOrientation.equals("portrait")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else if (WebManager.webViewActivityOrientation.equals("landscape")) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        View decorView = getWindow().getDecorView();
        // The layout flags let content draw under the bars, the hide flags remove them, and
        // immersive sticky lets a swipe show them briefly before they hide again without reporting
        // a visibility change.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity = this;

        relativeLayout = new RelativeLayout(this);

        // Transparent background for the layout
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        relativeLayout.setPadding(0,0,0,0);

        // Full-screen parameters kept until setContentView at the end of onCreate.
        ViewGroup.MarginLayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutParams.setMargins(0, 0, 0, 0);

        String webViewUrl = null;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // A missing extra defaults to "", which matches no case, so no feature callback fires.
            // Trimming and lowercasing let a value such as " MoreApps" match "moreapps".
            eventName = extras.getString("eventName", "").toLowerCase().trim();
            try {
                switch (eventName) {
                    case "splashscreen":
                        PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenOpen();
                        break;
                    case "dailybonus":
                        PelradexSDK.getInstance(this).getDailyBonusCallbacks().dailyBonusOpen();
                        break;
                    case "moreapps":
                        PelradexSDK.getInstance(this).getMoreAppsCallbacks().MoreAppsStart("moreApps");
                        AdEvents.moreAppsDidDisplay(this);
                        break;
                }

                // A null or empty URL skips the WebView entirely and takes the error branch below.
                webViewUrl = extras.getString("webViewUrl", null);
                if (webViewUrl != null && !webViewUrl.isEmpty()) {
                    webView = new WebView(this);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            webView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });

                    RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(webViewLayoutParams);
                    webView.clearHistory();
                    webView.getSettings().setJavaScriptEnabled(true);
                    // This is a static setting, so when debug mode is on it enables remote
                    // debugging for every WebView in the process, not just this one.
                    if (PelradexConfigManager.getInstance(this).isDebugModeEnabled()) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }

                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webView.setBackgroundColor(Color.TRANSPARENT);

                    // The bridge receives the activity, the WebView and the intent extras;
                    // openNewPage later updates its event data.
                    javascriptBridge = new JavascriptBridge(this, webView, extras);
                    // Page scripts reach the bridge as a global object under this name. From API
                    // 17 on, only its methods annotated with @JavascriptInterface are callable.
                    webView.addJavascriptInterface(javascriptBridge, "SpilAndroidBridge");
                    relativeLayout.addView(webView, webViewLayoutParams);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            // Failures of subresources or frames are ignored; only a failure of
                            // the main document reports an error and closes the screen.
                            if (!request.isForMainFrame()) {
                                return;
                            }
                            LoggingUtil.d( "WebView Failed to load with status message:" + error.toString());
                            // Per-feature failure mapping, repeated in all four failure paths.
                            // Splash clears the delayed splashscreen; more apps reports itself
                            // unavailable and clears the manager's object and enabled flag.
                            switch (eventName) {
                                case "splashscreen":
                                    PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                                    SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                                    break;
                                case "dailybonus":
                                    PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                                    break;
                                case "moreapps":
                                    PelradexSDK.getInstance(activity).getMoreAppsCallbacks().MoreAppsNotAvailable("moreApps");
                                    PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                                    PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                                    break;
                            }

                            // Tracks an "error" event whose message joins the failing URL and the
                            // WebView's error description.
                            Event eventOpp = new Event(activity);
                            eventOpp.setName("error");
                            eventOpp.addCustomData("type", "webview");
                            eventOpp.addCustomData("action", "show");
                            eventOpp.addCustomData("message", "Failed to load for request: " + request.getUrl().toString() + " --- With error: " + error.getDescription());
                            PelradexSDK.getInstance(activity).trackEvent(eventOpp, null);

                            // Finishing leads to onDestroy, which also fires the feature's closed
                            // callback, so a failed load reports both error and closed.
                            if (activity != null) {
                                activity.finish();
                            }
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            if (!request.isForMainFrame()) {
                                return;
                            }
                            LoggingUtil.d( "WebView Failed to load with status message:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());

                            switch (eventName) {
                                case "splashscreen":
                                    PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                                    SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                                    break;
                                case "dailybonus":
                                    PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                                    break;
                                case "moreapps":
                                    PelradexSDK.getInstance(activity).getMoreAppsCallbacks().MoreAppsNotAvailable("moreApps");
                                    PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                                    PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                                    break;
                            }

                            Event eventOpp = new Event(activity);
                            eventOpp.setName("error");
                            eventOpp.addCustomData("type", "webview");
                            eventOpp.addCustomData("action", "show");
                            eventOpp.addCustomData("message", "Failed to load for request: " + request.getUrl().toString() + " --- With error: " + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                            PelradexSDK.getInstance(activity).trackEvent(eventOpp, null);

                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });

                    // Appends "#" plus a random double in [0,1), giving for example
                    // page.html#0.7341…, so each load uses a distinct URL. The fragment is kept on
                    // the client and is not part of the HTTP request.
                    webView.loadUrl(webViewUrl + "#" + Math.random());
                    webView.setBackgroundColor(Color.TRANSPARENT);
                } else {

                    // Missing URL: the error callback fires, but no error event is tracked here,
                    // unlike the load-failure handlers.
                    switch (eventName) {
                        case "splashscreen":
                            PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                            SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                            break;
                        case "dailybonus":
                            PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                            break;
                        case "moreapps":
                            PelradexSDK.getInstance(activity).getMoreAppsCallbacks().MoreAppsNotAvailable("moreApps");
                            PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                            PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                            break;
                    }

                    // finish() only schedules teardown; the theme and content view below are still
                    // applied before onDestroy runs.
                    finish();
                }
            } catch (Exception ex)
            {
                switch (eventName) {
                    case "splashscreen":
                        PelradexSDK.getInstance(activity).getSplashScreenCallbacks().splashScreenError(ErrorCodes.SplashScreenLoadError);
                        SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                        break;
                    case "dailybonus":
                        PelradexSDK.getInstance(activity).getDailyBonusCallbacks().dailyBonusError(ErrorCodes.DailyBonusLoadError);
                        break;
                    case "moreapps":
                        PelradexSDK.getInstance(activity).getMoreAppsCallbacks().MoreAppsNotAvailable("moreApps");
                        PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                        PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                        break;
                }
                finish();
            }
        } else {
            finish();
        }

        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        // Runs on every path, so the layout is attached even when the activity is already
        // finishing.
        setContentView(relativeLayout, relativeLayoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The child activity is no longer showing
        PelradexSDK.getInstance(this).isShowingChildActivity = false;

        // Runs on every destroy, including after errors, so each shown feature gets exactly one
        // closed callback per activity instance.
        switch (eventName) {
            case "splashscreen":
                PelradexSDK.getInstance(this).getSplashScreenCallbacks().splashScreenClosed();
                SplashscreenManager.getInstance(activity).setDelayedSplashscreen(null);
                break;
            case "dailybonus":
                PelradexSDK.getInstance(this).getDailyBonusCallbacks().dailyBonusClosed();
                break;
            case "moreapps":
                PelradexSDK.getInstance(this).getMoreAppsCallbacks().MoreAppsFinished("Pelradex", "moreApps", "close");
                AdEvents.moreAppsDidClose(this);
                PelradexMoreAppsManager.getInstance().pelradexMoreAppsObject = null;
                PelradexMoreAppsManager.getInstance().isMoreAppsEnabled = false;
                break;
        }
        // The view is detached from its parent before destroy() so the layout no longer holds a
        // destroyed WebView.
        if (webView != null) {
            if (relativeLayout != null) {
                relativeLayout.removeView(webView);
            }
            webView.destroy();
        }
        // Clearing the statics makes any spinner task still queued on the UI thread see null and
        // skip adding its view.
        relativeLayout = null;
        activity = null;
    }

    /**
     * Reuses the existing WebView and bridge, so it requires a successful onCreate. Replacing
     * eventName redirects later error and close callbacks to the new feature. The load is posted
     * to the WebView, so callers such as bridge methods, which run on a background thread, may
     * call it.
     */
    public void openNewPage(final String URL, final String eventName, final String eventData) {
        this.eventName = eventName;
        javascriptBridge.setEventData(eventData);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(URL + "#" + Math.random());
            }
        });
    }

    /**
     * Constructs the spinner on the calling thread and only posts the addView to the UI thread. A
     * second call while a spinner exists returns at once, so the layout never gets two.
     */
    public void showAdvanceSpinner(final Context context) {
        LoggingUtil.d( "Showing advanced spinner!!");
        try {
            if (spinnerLoading == null) {
                spinnerLoading = new LoadingSpinner(context);
            } else {
                return;
            }
            plp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            plp.addRule(RelativeLayout.CENTER_IN_PARENT);
            spinnerLoading.setLayoutParams(plp);
            spinnerLoading.setVisibility(View.VISIBLE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Rechecks both fields because hideSpinner or onDestroy may have cleared
                        // them before this task runs.
                        if (relativeLayout != null && spinnerLoading != null) {
                            relativeLayout.addView(spinnerLoading);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (NoClassDefFoundError | NullPointerException e) {
            LoggingUtil.d( "Could not show advanced spinner! Falling back to basic spinner!");
            final ProgressBar spinnerBasic = showBasicSpinner(this);
            // A null result means a basic spinner already exists, so nothing is added twice.
            if (spinnerBasic != null)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (relativeLayout != null) {
                                relativeLayout.addView(spinnerBasic);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates a large indeterminate bar centered in the parent and stores it in progressBar, but
     * does not attach it; the caller must add it to the layout. It returns null when one already
     * exists.
     */
    public ProgressBar showBasicSpinner(final Context context) {
        LoggingUtil.d( "Showing basic spinner!!");
        if (progressBar != null)
        {
            return null;
        }
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        plp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        plp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(plp);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        return progressBar;
    }
}
