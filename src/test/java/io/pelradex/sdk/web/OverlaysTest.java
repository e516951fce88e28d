/*
 * Tests the web overlays the SDK shows in WebViewActivity: daily bonus, splash screen and more
 * apps. For each, the game requests an overlay, and the availability answer and the open, close,
 * reward or error messages are read back through awaitToGame. The page is then loaded over local
 * HTTPS, and the page's JavaScript bridge is called directly. Closing is done by driving the
 * overlay's activity lifecycle to destroy, so each open is followed by pause, stop and destroy.
 * ServerFeatureTestSupport supplies the backend that serves campaigns and pages.
 */
package io.pelradex.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import io.pelradex.sdk.ServerFeatureTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest extends ServerFeatureTestSupport {

    /** The overlay the SDK started, created as Android would. */
    private static ActivityController<WebViewActivity> openedOverlay(PelradexUnityActivity game, String eventName) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(eventName, intent.getStringExtra("eventName"));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static WebView webView() {
        // relativeLayout is a static field, so this reads the web view of the most recently
        // created overlay.
        return (WebView) WebViewActivity.relativeLayout.getChildAt(0);
    }

    /** The page the web view loads, as the backend stand-in serves it. */
    private static String loadedPage() throws Exception {
        // The page must come from the local HTTPS server.
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://127.0.0.1:"));
        // The fragment is cut off before fetching. This relies on the URL having a '#': without
        // one, indexOf gives -1 and substring throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.substring(0, url.indexOf('#'))).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The daily bonus is offered, opens in the web view, and collecting it gives the day's rewards. */
    @Test
    public void dailyBonusIsShownAndCollected() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();

        game.requestDailyBonus();
        // The availability payload names the overlay type, here "webView".
        assertEquals("webView", awaitToGame("DailyBonusAvailable"));
        // A new player's bonus config is for day 1.
        assertEquals(1, new JSONObject(game.getDailyBonusConfig()).getInt("day"));

        game.showDailyBonus();
        ActivityController<WebViewActivity> overlay = openedOverlay(game, "dailybonus");
        awaitToGame("DailyBonusOpen");
        assertTrue(loadedPage().contains("SpilAndroidBridge"));
        // Driving the overlay to destroy is what sends DailyBonusClosed.
        overlay.pause().stop().destroy();
        awaitToGame("DailyBonusClosed");

        game.collectDailyBonus();
        // The reward payload is a JSON array of rewards, each with an amount and a type.
        JSONArray rewards = new JSONArray(awaitToGame("DailyBonusReward"));
        assertEquals(100, rewards.getJSONObject(0).getInt("amount"));
        assertEquals("currency", rewards.getJSONObject(0).getString("type"));
    }

    @Test
    public void collectedBonusIsNotAvailableAgainTheSameDay() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        game.requestDailyBonus();
        awaitToGame("DailyBonusAvailable");
        game.collectDailyBonus();
        awaitToGame("DailyBonusReward");

        // After a collect, the same day's request answers not available and clears the config.
        game.requestDailyBonus();
        awaitToGame("DailyBonusNotAvailable");
        assertNull(game.getDailyBonusConfig());
        game.collectDailyBonus();
        // Collecting again is refused by the server and reported as a named error.
        assertEquals("DailyBonusServerError", new JSONObject(awaitToGame("DailyBonusError")).getString("name"));
        game.showDailyBonus();
        // Showing while unavailable sends a second DailyBonusNotAvailable and starts no overlay.
        awaitToGame("DailyBonusNotAvailable", 2);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** The splash screen opens its page, whose bridge calls reach the SDK and are answered, until the page closes it. */
    @Test
    public void splashScreenPageTalksToTheSdkThroughItsBridge() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();

        game.requestSplashScreen("webView");
        assertEquals("webView", awaitToGame("SplashScreenAvailable"));
        game.showSplashScreen();
        ActivityController<WebViewActivity> overlay = openedOverlay(game, "splashscreen");
        awaitToGame("SplashScreenOpen");
        // The splash page itself calls the bridge's closeWebView.
        assertTrue(loadedPage().contains("SpilAndroidBridge.closeWebView()"));

        // The bridge is found by the name the page uses to call it.
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(webView()).getJavascriptInterface("SpilAndroidBridge");
        // The page's event data is the chosen campaign, 12.
        assertEquals(12, new JSONObject(bridge.getEventData()).getInt("campaignId"));
        bridge.getBundlePromotion(1);
        // The bridge answers by evaluating nativeMessage in the page, with the request name as its
        // first argument.
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().startsWith("nativeMessage(\"getBundlePromotion\""));
        // Closing from the page finishes the activity, and the lifecycle is then driven to destroy
        // so that SplashScreenClosed is sent.
        bridge.closeWebView();
        assertTrue(overlay.get().isFinishing());
        overlay.pause().stop().destroy();
        awaitToGame("SplashScreenClosed");
    }

    /** Of two delayable splash screens the one of higher priority stays; the backend hears which was dropped. */
    @Test
    public void splashScreenOfLowerPriorityIsDropped() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        game.requestSplashScreen("webView");
        awaitToGame("SplashScreenAvailable");

        // A second request finds another campaign while the first is still waiting to be shown.
        game.requestSplashScreen("webView");
        assertTrue(await(() -> backend.requests("droppedSplashscreen").size() == 1, 5000));
        JSONObject dropped = backend.requests("droppedSplashscreen").get(0).customData;
        // Campaign 11 is dropped in favour of 12, and the backend is told both ids.
        assertEquals(11, dropped.getInt("droppedSplashscreenId"));
        assertEquals(12, dropped.getInt("newSplashscreenId"));
        game.showSplashScreen();
        // The campaign that stays, 12, is the one the shown overlay carries.
        assertEquals(12, new JSONObject(shadowOf(game).getNextStartedActivity().getStringExtra("eventData")).getInt("campaignId"));
        // Only the first request announced availability; the replacement did not send the message
        // again.
        assertEquals(1, toGame("SplashScreenAvailable").size());
    }

    @Test
    public void splashScreenOfNoCampaignIsNotAvailable() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        // The "video" type has no campaign, so it is not available and a show attempt starts
        // nothing.
        game.requestSplashScreen("video");
        awaitToGame("SplashScreenNotAvailable");
        game.showSplashScreen();
        awaitToGame("SplashScreenNotAvailable", 2);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** A page the server does not have fails the splash screen: the game and the backend hear of it, and the overlay closes. */
    @Test
    public void pageThatFailsToLoadIsReported() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        game.requestSplashScreen("webView");
        awaitToGame("SplashScreenAvailable");
        game.showSplashScreen();
        ActivityController<WebViewActivity> overlay = openedOverlay(game, "splashscreen");

        // A page resolved next to the loaded one, which the server does not have.
        URL missing = new URL(new URL(shadowOf(webView()).getLastLoadedUrl()), "missing.html");
        HttpURLConnection connection = (HttpURLConnection) missing.openConnection();
        // The server's real status code and error stream are wrapped as a WebResourceResponse.
        WebResourceResponse response = new WebResourceResponse("text/html", "utf-8", connection.getResponseCode(), "Not Found",
                Collections.emptyMap(), connection.getErrorStream());
        // The HTTP error is fed to the overlay's WebViewClient the way a web view would report it.
        shadowOf(webView()).getWebViewClient().onReceivedHttpError(webView(), request(missing), response);

        // The failure reaches the game as SplashScreenLoadError and the overlay finishes.
        assertEquals("SplashScreenLoadError", new JSONObject(awaitToGame("SplashScreenError")).getString("name"));
        assertTrue(overlay.get().isFinishing());
        assertTrue(await(() -> backend.requests("error").size() == 1, 5000));
        // The backend receives an error event whose type is "webview".
        assertEquals("webview", backend.requests("error").get(0).customData.getString("type"));
    }

    /** The more-apps page shows the other apps, and closing it ends the offer. */
    @Test
    public void moreAppsShowsTheOtherApps() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();

        game.requestMoreApps();
        // More apps is announced through AdAvailable with "moreApps" as its payload.
        assertEquals("moreApps", awaitToGame("AdAvailable"));
        game.playMoreApps();
        ActivityController<WebViewActivity> overlay = openedOverlay(game, "moreapps");
        assertEquals("moreApps", awaitToGame("MoreAppsStart"));
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(webView()).getJavascriptInterface("SpilAndroidBridge");
        // The event data lists the two other apps by package name.
        JSONArray apps = new JSONObject(bridge.getEventData()).getJSONArray("apps");
        assertEquals(2, apps.length());
        assertEquals("com.alridor.sequelgame", apps.getJSONObject(0).getString("packageName"));
        assertTrue(loadedPage().contains("SpilAndroidBridge"));
        // The backend is told once that the page was displayed.
        assertTrue(await(() -> backend.requests("moreAppsDidDisplay").size() == 1, 5000));

        overlay.pause().stop().destroy();
        // Destroying the overlay finishes more apps with the reason "close".
        assertEquals("close", new JSONObject(awaitToGame("MoreAppsFinished")).getString("reason"));
        game.playMoreApps();
        // Once closed, the offer is used up and another play answers not available.
        awaitToGame("MoreAppsNotAvailable");
    }

    /**
     * Answers as a GET of the given URL for the main frame, with no redirect, no gesture and no
     * headers, the shape of a page load.
     */
    private static WebResourceRequest request(URL url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url.toString()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
