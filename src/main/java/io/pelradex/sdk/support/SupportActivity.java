/*
 * Shows a support page in a WebView, with the user ID and device ID in tappable bars below it that
 * copy the raw ID to the clipboard. onCreate builds the whole layout in code only when the
 * launching intent has extras: the user ID bar sits at the bottom, the device ID bar above it,
 * then a 2-pixel black line, and the WebView fills the rest above the line. The page URL is the
 * "webViewUrl" extra or a default, with a URL-encoded JSON object of device, app and user details
 * appended as the "data" query parameter. Back presses move back through the WebView's history
 * before closing the activity, and onDestroy clears the SDK's isShowingChildActivity flag.
 */
package io.pelradex.sdk.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Activity used to show Webview related to support
 */

public class SupportActivity extends Activity {
    TextView userIdTV;
    TextView deviceIdTV;
    View line;
    /**
     * Stays null if the intent had no extras, because onCreate only builds views in that case.
     */
    WebView webView;
    /**
     * Used only when the intent carries no "webViewUrl" extra.
     */
    String defaultUrl = "https://appsupport.support-host.example/hc/en-us";

    @Override
    public void onBackPressed() {
        // if there is a history of back press inside the webview perform the navigation back
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundleExtras = getIntent().getExtras();

        // Without extras no layout is built and no content view is set.
        if (bundleExtras != null) {
            final String webViewUrl = bundleExtras.getString("webViewUrl", null);
            // Expected to be JSON array text; it is parsed further down when the URL parameters
            // are built.
            final String tags = bundleExtras.getString("tags");

            RelativeLayout viewLayout = new RelativeLayout(this);
            //Setting the background as transparent
            viewLayout.setBackgroundColor(Color.TRANSPARENT);
            viewLayout.setPadding(0, 0, 0, 0);
            viewLayout.setBackgroundColor(Color.WHITE);

            ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);

            userIdTV = new TextView(this);

            // Height is in pixels, so text must fit in 200 pixels including the 10-pixel padding
            // on each side.
            RelativeLayout.LayoutParams userIDlayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, 200);
            userIDlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // height is set to 200, properly adapt value when changing font size
            userIDlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            userIdTV.setBackgroundColor(Color.parseColor("#424242"));
            userIdTV.setTextColor(Color.WHITE);
            // The shown text carries a "User ID:" label, but a tap copies only the bare ID,
            // fetched again from UserIDGenerator.
            userIdTV.setText("User ID:" + "\n" + UserIDGenerator.getPelradexUserId(SupportActivity.this));
            userIdTV.setPadding(10, 10, 10, 10);
            userIdTV.setId(View.generateViewId());
            userIdTV.setTextIsSelectable(true);
            userIdTV.setGravity(Gravity.CENTER);
            userIdTV.setTypeface(Typeface.SANS_SERIF);

            viewLayout.addView(userIdTV, userIDlayoutParams);

            final Context context = SupportActivity.this;
            userIdTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText("Copied Text", UserIDGenerator.getPelradexUserId(context));
                    clipboard.setPrimaryClip(clip);

                }
            });
            deviceIdTV = new TextView(this);

            RelativeLayout.LayoutParams deviceIDlayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, 200);
            // Relative rules stack the views upward from the bottom, so each view needs the
            // generated id of the one below it, set before this rule is read.
            deviceIDlayoutParams.addRule(RelativeLayout.ABOVE, userIdTV.getId());
            deviceIDlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            deviceIdTV.setBackgroundColor(Color.parseColor("#424242"));
            deviceIdTV.setTextColor(Color.WHITE);
            deviceIdTV.setText("Device ID:" + "\n" + UserIDGenerator.getUniqueDeviceId(SupportActivity.this));
            deviceIdTV.setPadding(10, 10, 10, 10);
            deviceIdTV.setId(View.generateViewId());
            deviceIdTV.setTextIsSelectable(true);
            deviceIdTV.setGravity(Gravity.CENTER);
            deviceIdTV.setTypeface(Typeface.SANS_SERIF);
            viewLayout.addView(deviceIdTV, deviceIDlayoutParams);

            deviceIdTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText("Copied Text", UserIDGenerator.getUniqueDeviceId(context));
                    clipboard.setPrimaryClip(clip);

                }
            });

            line = new View(this);
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(MATCH_PARENT, 2);
            viewParams.addRule(RelativeLayout.ABOVE, deviceIdTV.getId());
            line.setBackgroundColor(Color.BLACK);
            line.setId(View.generateViewId());
            viewLayout.addView(line, viewParams);

            webView = new WebView(this);

            //Setting the background as transparent
            webView.setBackgroundColor(0x00000000);
            // The background is set transparent again after every page load.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    //Setting the background as transparent
                    webView.setBackgroundColor(0x00000000);
                }
            });

            RelativeLayout.LayoutParams webViewLayoutParams;
            webViewLayoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            // ABOVE the line with MATCH_PARENT height lets the WebView fill all space left above
            // the two ID bars.
            webViewLayoutParams.addRule(RelativeLayout.ABOVE, line.getId());
            webView.setLayoutParams(webViewLayoutParams);

            // Clearing the cache and history means back navigation starts at the first loaded page
            // and cached support pages are not reused.
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setBackgroundColor(0x00000000);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            viewLayout.addView(webView, webViewLayoutParams);

            // no more adjustments made to the size of the webview after this

            JSONObject urlParams = new JSONObject();
            // These keys are sent to the support page as the "data" query parameter.
            try {
                urlParams.put("platform", "android");
                urlParams.put("osVersion", Build.VERSION.RELEASE);
                urlParams.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);

                //get bundle id & app version
                urlParams.put("bundleId", PelradexSDK.getInstance(this).getApplicationPackageName());
                try {
                    // The version name of this app's own package; if the package is not found,
                    // "unknown" is sent instead.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName; //Version Name
                    urlParams.put("appVersion", version);
                } catch (PackageManager.NameNotFoundException e) {
                    urlParams.put("appVersion", "unknown");
                    e.printStackTrace();
                }

                urlParams.put("uid", PelradexSDK.getInstance(this).getPelradexUID());
                String deviceId = UserIDGenerator.getUniqueDeviceId(this);
                urlParams.put("deviceId", deviceId);
                urlParams.put("locale", getResources().getConfiguration().getLocales().get(0).toString());

                JSONArray tagsArray = new JSONArray();
                // A tags extra of ["billing","login"] becomes a JSON array; malformed text throws
                // JSONException, leaving the earlier keys in place but no "tags" key, and with no
                // extra an empty array is sent.
                urlParams.put("tags", tags != null ? new JSONArray(tags) : tagsArray);
            } catch (JSONException e) {
                LoggingUtil.e("Could not parse url parameters for Support WebView, opening webview with empty parameters.");
            }

            String urlParamsParsed = "";
            // The JSON becomes a single query value, e.g. {"platform":"android"} encodes to
            // %7B%22platform%22%3A%22android%22%7D; if encoding fails, data is left empty.
            try {
                String url = urlParams.toString();
                urlParamsParsed = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LoggingUtil.e("Could not encode url parameters for Support WebView, opening webview with empty parameters.");
            }

            // Yields a URL such as <support url>?data=%7B...%7D.
            String urlAppendParams = (webViewUrl != null ? webViewUrl : defaultUrl) +
                    "?data=" +
                    urlParamsParsed;
            webView.loadUrl(urlAppendParams);
            webView.setBackgroundColor(Color.TRANSPARENT);

            // Called before setContentView, so the translucent, untitled theme applies to the
            // layout set next.
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);

            setContentView(viewLayout, layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets the SDK know no child activity is showing any more.
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
    }
}
