package io.pelradex.sdk.utils.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import gamebackend.GameBackend;

import io.pelradex.sdk.GameTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.config.ConfigManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest extends GameTestSupport {

    private static long count(String message) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().filter(m -> m.equals(message)).count();
        }
    }

    /** J18: the backend's iap answer reaches the game; a subscription known valid answers at once. */
    @Test
    public void subscriptionValidation() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();

        game.validateSubscription("vip_monthly", "GPA.1", "vip-monthly-token-1");
        assertTrue(await(() -> count("PelradexSDK.IAPValid: {\"skuId\":\"vip_monthly\"}") == 1, 5000));
        game.validateSubscription("vip_yearly", "GPA.2", "forged-token");
        assertTrue(await(() -> count("PelradexSDK.IAPInvalid: {\"skuId\":\"vip_yearly\",\"reason\":\"invalid token\"}") == 1, 5000));
        assertEquals("forged-token", backend.requests("validateSubscription").get(1).customData.getString("token"));

        game.validateSubscription("vip_monthly", "GPA.1", "vip-monthly-token-1");
        assertEquals(2, count("PelradexSDK.IAPValid: {\"skuId\":\"vip_monthly\"}"));
        settle();
        assertEquals(2, backend.requests("validateSubscription").size());
    }

    /** J19: a purchase is reported once with the game's data; no token and a repeat are reported as such. */
    @Test
    public void purchaseReporting() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        game.init(false, false, "{}");

        game.trackEvent("iapPurchased", "{\"skuId\":\"coins_100\",\"transactionId\":\"GPA.7\",\"token\":\"tok-7\",\"localPrice\":\"0.99\"}");
        assertTrue(await(() -> backend.requests("iapPurchased").size() == 1, 5000));
        GameBackend.Request purchase = backend.requests("iapPurchased").get(0);
        assertEquals("coins_100", purchase.customData.getString("skuId"));
        assertEquals("tok-7", purchase.customData.getString("token"));
        assertFalse(purchase.customData.has("rawPrice"));

        game.trackEvent("iapPurchased", "{\"skuId\":\"coins_100\",\"transactionId\":\"GPA.7\",\"token\":\"tok-7\"}");
        game.trackEvent("iapPurchased", "{\"skuId\":\"coins_500\",\"transactionId\":\"GPA.8\"}");
        assertTrue(await(() -> backend.requests("iapPurchasedDuplicate").size() == 1, 5000));
        assertTrue(await(() -> backend.requests("iapPurchasedNoToken").size() == 1, 5000));
        assertEquals("GPA.8", backend.requests("iapPurchasedNoToken").get(0).customData.getString("transactionId"));
        assertEquals(1, backend.requests("iapPurchased").size());
    }

    /** The billing set up by one test is not the next one's. */
    @After
    public void forgetBillingSetup() throws Exception {
        Field initialised = IAPUtil.class.getDeclaredField("isInitialised");
        Field library = IAPUtil.class.getDeclaredField("iapLibrary");
        initialised.setAccessible(true);
        library.setAccessible(true);
        initialised.set(null, false);
        library.set(null, IAPUtil.GoogleIAPLibrary.NONE);
    }

    /** The game's configuration holds its billing key, so init sets up Google Play's in-app billing, before any purchase. */
    private PelradexUnityActivity startWithBillingKey() {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        ConfigManager.getInstance(game).processConfigJSON("{\"androidSdkConfig\":{\"googleServices\":{\"googleIAPKey\":\"game-public-key\"}}}");
        game.init(false, false, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** On a device without the Play Store's billing service, setup reports it unavailable and a purchase goes out with the game's own price. */
    @Test
    public void purchaseWithoutTheBillingServiceKeepsTheGamesPrice() throws Exception {
        PelradexUnityActivity game = startWithBillingKey();

        game.trackEvent("iapPurchased", "{\"skuId\":\"gems_10\",\"transactionId\":\"GPA.9\",\"token\":\"tok-9\",\"localPrice\":\"0.99\"}");

        assertTrue(await(() -> backend.requests("iapPurchased").size() == 1, 5000));
        assertEquals("0.99", backend.requests("iapPurchased").get(0).customData.getString("localPrice"));
        assertFalse(backend.requests("iapPurchased").get(0).customData.has("rawPrice"));
    }

    /** Where the device has the Play Store's billing service, setup binds it, and a purchase goes out with the price the service gives. */
    @Test
    public void purchaseTakesItsPriceFromTheBoundBillingService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(app.getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(billing, new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle details = new Bundle();
                details.putStringArrayList("DETAILS_LIST", new ArrayList<>(Collections.singletonList(
                        "{\"productId\":\"gems_10\",\"price\":\"€1,99\",\"price_currency_code\":\"EUR\"}")));
                return details;
            }
        });
        PelradexUnityActivity game = startWithBillingKey();

        game.trackEvent("iapPurchased", "{\"skuId\":\"gems_10\",\"transactionId\":\"GPA.9\",\"token\":\"tok-9\",\"localPrice\":\"0.99\"}");

        assertTrue(await(() -> backend.requests("iapPurchased").size() == 1, 5000));
        GameBackend.Request purchase = backend.requests("iapPurchased").get(0);
        assertEquals("1,99", purchase.customData.getString("localPrice"));
        assertEquals("EUR", purchase.customData.getString("localCurrency"));
        assertEquals("€1,99", purchase.customData.getString("rawPrice"));
    }
}
