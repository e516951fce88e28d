package io.pelradex.sdk.utils.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import gamebackend.GameBackend;

import io.pelradex.sdk.GameTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
