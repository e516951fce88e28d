/*
 * Covers packages and promotions: reading the catalogue's packages, fetching the backend's
 * promotions and looking them up by bundle id or package id, reporting a promotion screen, a web
 * page asking for a promotion over the JavaScript bridge, and a promotion that stops applying
 * after its purchase limit. Each test starts from startWithCatalogue and waits for
 * PromotionsAvailable before relying on promotions.
 */
package io.pelradex.sdk.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import io.pelradex.sdk.GameDataTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.web.JavascriptBridge;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PackagesAndPromotionsTest extends GameDataTestSupport {

    /** The packages of the catalogue and the backend's promotions, by package and bundle; a promotion screen is reported. */
    @Test
    public void packagesAndPromotions() throws Exception {
        PelradexUnityActivity activity = startWithCatalogue();
        // The catalogue holds two packages, and each can be fetched alone by its package id.
        assertEquals(2, new JSONArray(activity.getAllPackages()).length());
        assertEquals("Sack of gems", new JSONObject(activity.getPackage("com.heist.gems.large")).getString("displayName"));

        activity.requestPromotions();

        assertEquals(2, new JSONArray(awaitToGame("PromotionsAvailable", 1)).length());
        assertEquals(2, new JSONArray(activity.getAllPromotions()).length());
        // Promotion 7 is tied to bundle 100 and promotion 8 to the large gem package.
        assertEquals(7, new JSONObject(activity.getBundlePromotion(100)).getInt("id"));
        assertEquals(8, new JSONObject(activity.getPackagePromotion("com.heist.gems.large")).getInt("id"));
        // A missing promotion comes back as the text "null", not a Java null, so it is compared as
        // a string.
        assertEquals("null", activity.getPackagePromotion("com.heist.gems.small"));
        assertEquals("null", activity.getBundlePromotion(101));

        activity.showPromotionScreen(8);
        assertTrue(await(() -> backend.requests("showPromotionScreen").size() == 1, 5000));
        // The reported event carries the promotion's id in its custom data.
        assertEquals(8, backend.requests("showPromotionScreen").get(0).customData.getInt("id"));
    }

    /** A web page the game shows asks for a package's promotion and gets it under the name it asked with. */
    @Test
    public void webPageGetsThePackagePromotion() throws Exception {
        PelradexUnityActivity activity = startWithCatalogue();
        activity.requestPromotions();
        awaitToGame("PromotionsAvailable", 1);
        // A web-view splash screen is needed so that a WebViewActivity with the JavaScript bridge
        // exists.
        activity.requestSplashScreen("webView");
        awaitToGame("SplashScreenAvailable", 1);
        activity.showSplashScreen();
        // Robolectric only records the started intent, so the overlay activity is built and set up
        // from it by hand.
        ActivityController<WebViewActivity> overlay = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The overlay keeps its layout in a static field, and its first child is the WebView.
        WebView webView = (WebView) WebViewActivity.relativeLayout.getChildAt(0);

        ((JavascriptBridge) shadowOf(webView).getJavascriptInterface("SpilAndroidBridge")).getPackagePromotion("com.heist.gems.large");
        // The bridge answers by evaluating nativeMessage with the name it was asked with. The
        // promotion JSON is inside a quoted string, so its quotes appear escaped and the test
        // looks for \"id\":8.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("nativeMessage(\"getPackagePromotion\""));
        assertTrue(script, script.contains("\\\"id\\\":8"));
        // The overlay is torn down so it does not outlive the test.
        overlay.pause().stop().destroy();
    }

    /**
     * A promoted bundle costs the promotion's price and brings its extras until the player has
     * bought it as often as the promotion allows; then the bundle's own price holds again.
     */
    @Test
    public void promotionHoldsUntilItsMaximumPurchase() throws Exception {
        PelradexUnityActivity activity = startWithCatalogue();
        // Gives 100 of currency 1 before any purchase.
        activity.addCurrencyToWallet(1, 100, "test", "gift", "lobby", "", "gift");
        activity.requestPromotions();
        awaitToGame("PromotionsAvailable", 1);

        // Expected balances after each of the three buys: coins move +70, -30, -50 and gems +1,
        // +1, 0, so the third buy, past the promotion's limit, no longer brings the extra gem.
        int[] coins = {170, 140, 90};
        int[] gems = {1, 2, 2};
        for (int purchase = 0; purchase < 3; purchase++) {
            activity.buyBundle(100, "shop", "purchase", "store", "", null, "buy" + purchase);
            // The first PlayerDataUpdated is expected from addCurrencyToWallet, so purchase i is
            // the update numbered 2 + i.
            JSONObject bought = new JSONObject(awaitToGame("PlayerDataUpdated", 2 + purchase));
            assertEquals("buy" + purchase, bought.getString("callbackId"));
            assertEquals(100, bought.getInt("bundleId"));
            assertEquals(coins[purchase], entry(new JSONObject(activity.getWallet()), "currencies", 1).getInt("currentBalance"));
            assertEquals(gems[purchase], entry(new JSONObject(activity.getWallet()), "currencies", 2).getInt("currentBalance"));
            // Only the first two purchases report PromotionAmountBought, so the count stops at 2.
            // For the third purchase the wait is already satisfied.
            awaitToGame("PromotionAmountBought", Math.min(purchase + 1, 2));
        }

        assertEquals(2, backend.requests("boughtPromotion").size());
        JSONObject lastBought = new JSONObject(awaitToGame("PromotionAmountBought", 2));
        assertEquals(2, lastBought.getInt("amountPurchased"));
        assertTrue(lastBought.getBoolean("isDisabled"));
        // The first report is still enabled; only the second, which reaches the limit, disables
        // the promotion.
        assertFalse(new JSONObject(toGame("PromotionAmountBought").get(0)).getBoolean("isDisabled"));
        assertEquals("null", activity.getBundlePromotion(100));

        activity.requestPromotions();
        // After the limit, a new request offers only promotion 8. This is the second
        // PromotionsAvailable, hence the count of 2.
        JSONArray offered = new JSONArray(awaitToGame("PromotionsAvailable", 2));
        assertEquals(1, offered.length());
        assertEquals(8, offered.getJSONObject(0).getInt("id"));
    }
}
