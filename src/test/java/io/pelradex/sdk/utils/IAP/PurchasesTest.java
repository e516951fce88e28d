/*
 * Exercises the in-app purchase paths a Unity game reaches through PelradexUnityActivity, and
 * checks each result in two places: the messages collected in UnityPlayer.messages and the
 * requests recorded by the backend from GameTestSupport. Subscription validation and purchase
 * reporting go through the backend, and their assertions wait on a condition with a 5000 limit
 * instead of assuming when another thread finishes. Billing setup skips the activity: it drives
 * IabHelper against Robolectric's package manager, and the Play Store billing service is replaced
 * with a stub binder.
 */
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
import io.pelradex.sdk.utils.IAP.google.IabHelper;
import io.pelradex.sdk.utils.IAP.google.IabResult;
import io.pelradex.sdk.utils.IAP.google.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest extends GameTestSupport {

    /**
     * Counts exact matches only, so a message with other JSON does not count. The list is locked
     * while it is streamed because other threads may append to it, and streaming a list while it
     * changes can throw ConcurrentModificationException.
     */
    private static long count(String message) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().filter(m -> m.equals(message)).count();
        }
    }

    /** The backend's iap answer reaches the game; a subscription known valid answers at once. */
    @Test
    public void subscriptionValidation() throws Exception {
        // consentGiven() runs before launch(), so the activity starts with consent already in
        // place.
        consentGiven();
        PelradexUnityActivity game = launch().get();

        // A token the backend accepts is answered with IAPValid, whose JSON carries only the
        // skuId.
        game.validateSubscription("vip_monthly", "GPA.1", "vip-monthly-token-1");
        assertTrue(await(() -> count("PelradexSDK.IAPValid: {\"skuId\":\"vip_monthly\"}") == 1, 5000));
        // A token the backend rejects is answered with IAPInvalid, which carries the backend's
        // reason.
        game.validateSubscription("vip_yearly", "GPA.2", "forged-token");
        assertTrue(await(() -> count("PelradexSDK.IAPInvalid: {\"skuId\":\"vip_yearly\",\"reason\":\"invalid token\"}") == 1, 5000));
        // Index 1 is the second validation request; it must pass the token through exactly as the
        // game gave it.
        assertEquals("forged-token", backend.requests("validateSubscription").get(1).customData.getString("token"));

        // Repeating the subscription already known valid raises the count to 2 without any await,
        // so the answer comes at once and not from a new backend round trip.
        game.validateSubscription("vip_monthly", "GPA.1", "vip-monthly-token-1");
        assertEquals(2, count("PelradexSDK.IAPValid: {\"skuId\":\"vip_monthly\"}"));
        // settle() lets pending work finish, so the request count below proves that the repeat
        // sent no third request.
        settle();
        assertEquals(2, backend.requests("validateSubscription").size());
    }

    /** A purchase is reported once with the game's data; no token and a repeat are reported as such. */
    @Test
    public void purchaseReporting() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        // The SDK is initialised before the event so that trackEvent is handled as a purchase
        // report.
        game.init(false, false, "{}");

        // A complete purchase: sku, transaction id, token and a local price.
        game.trackEvent("iapPurchased", "{\"skuId\":\"coins_100\",\"transactionId\":\"GPA.7\",\"token\":\"tok-7\",\"localPrice\":\"0.99\"}");
        assertTrue(await(() -> backend.requests("iapPurchased").size() == 1, 5000));
        GameBackend.Request purchase = backend.requests("iapPurchased").get(0);
        assertEquals("coins_100", purchase.customData.getString("skuId"));
        assertEquals("tok-7", purchase.customData.getString("token"));
        // The game's localPrice must not produce a rawPrice field in the reported data.
        assertFalse(purchase.customData.has("rawPrice"));

        // Same transactionId GPA.7 as before, so this is reported as iapPurchasedDuplicate and not
        // as a second iapPurchased.
        game.trackEvent("iapPurchased", "{\"skuId\":\"coins_100\",\"transactionId\":\"GPA.7\",\"token\":\"tok-7\"}");
        // No token, so this is reported as iapPurchasedNoToken with its transaction id kept.
        game.trackEvent("iapPurchased", "{\"skuId\":\"coins_500\",\"transactionId\":\"GPA.8\"}");
        assertTrue(await(() -> backend.requests("iapPurchasedDuplicate").size() == 1, 5000));
        assertTrue(await(() -> backend.requests("iapPurchasedNoToken").size() == 1, 5000));
        assertEquals("GPA.8", backend.requests("iapPurchasedNoToken").get(0).customData.getString("transactionId"));
        // The duplicate and the tokenless purchase leave the iapPurchased count at 1.
        assertEquals(1, backend.requests("iapPurchased").size());
    }

    /** IabHelper binds the Play Store's billing service only where the device has it; no key is given. */
    @Test
    public void billingSetupBindsThePlayStoreServiceOnlyWhereTheDeviceHasIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IabResult[] setup = new IabResult[1];
        // A null key is passed. No billing service is registered yet, so setup fails, and the
        // result is read at once, so the listener runs before startSetup returns.
        new IabHelper(app, null).startSetup(result -> setup[0] = result);
        assertFalse(setup[0].isSuccess());

        // Registers the Play Store billing component with its BIND intent filter, so that an
        // intent for that action resolves to it.
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(app.getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        // Binding that component hands back this stub. getSkuDetails is the only method
        // overridden, and it answers with one product in DETAILS_LIST.
        shadowOf(app).setComponentNameAndServiceForBindService(billing, new IInAppBillingService.Stub() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle details = new Bundle();
                details.putStringArrayList("DETAILS_LIST", new ArrayList<>(Collections.singletonList(
                        "{\"productId\":\"gems_10\",\"price\":\"€1,99\",\"price_currency_code\":\"EUR\"}")));
                return details;
            }
        });
        IabHelper helper = new IabHelper(app, null);
        helper.startSetup(result -> setup[0] = result);
        // Idling the main looper delivers the service connection, and only after that does setup
        // report success.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup[0].isSuccess());

        List<SkuDetails> found = new ArrayList<>();
        // Asks for details of the single sku gems_10. found is read right after the call, so the
        // listener must have run by then.
        helper.queryInventoryAsync(true, Collections.singletonList("gems_10"), null, (result, inventory) -> found.addAll(inventory.getAllProducts()));
        // The price string is passed through as the service gave it, currency sign and decimal
        // comma included.
        assertEquals("€1,99", found.get(0).getPrice());
    }
}
