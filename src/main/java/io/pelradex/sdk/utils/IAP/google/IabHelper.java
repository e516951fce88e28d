/*
 * Wraps the Play Store's in-app billing service for product lookups. startSetup must run first:
 * once the service connects it stores the interface in mService, which queryInventoryAsync reads,
 * and a disconnect clears it again. Response codes from the service's bundles become IabResult
 * values, described through the fixed RESPONSE_DESCRIPTIONS table. queryInventoryAsync does its
 * lookup on the calling thread and calls its listener before returning.
 */
package io.pelradex.sdk.utils.IAP.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

/**
 * Talks to the Play Store's legacy in-app billing service. The service interface is bound once
 * setup succeeds; until then, and on a device without it, every call reports that billing is
 * unavailable.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * getResponseDesc indexes this array directly, so each entry must sit at the position equal to
     * its code (0 to 8).
     */
    private static final String[] RESPONSE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
            + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");

    private final Context context;
    public IInAppBillingService mService;
    private boolean asyncInProgress;

    /**
     * Only the application context is kept; it is used for the package manager, the service
     * binding and the package name in queries.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the Play Store's billing service where the device has it, and reports setup once it is
     * connected; without it, reports at once that billing is unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // The intent names the billing service action and is pinned to the Play Store package, so
        // queryIntentServices finds a match only when that app provides the service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (intentServices != null && !intentServices.isEmpty()) {
            // Success is reported only from onServiceConnected, so the listener fires later on the
            // main thread; if the binding never connects, the listener is not called at all.
            context.bindService(serviceIntent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mService = IInAppBillingService.Stub.asInterface(service);
                    if (listener != null) {
                        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // With mService cleared, later queries report billing unavailable until the
                    // service connects again.
                    mService = null;
                }
            }, Context.BIND_AUTO_CREATE);
        } else if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * A bundle without RESPONSE_CODE counts as OK (0). The service may store the code as a Long or
     * as an Integer; a Long such as 7L is narrowed to 7, and any other type throws
     * ClassCastException.
     */
    public int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Long ? (int) ((Long) code).longValue() : (Integer) code;
    }

    public static String getResponseDesc(int code) {
        // Example: 3 gives "3:Billing Unavailable", while -1 or 9 fall outside the table and give
        // "-1:Unknown" or "9:Unknown".
        return code >= 0 && code < RESPONSE_DESCRIPTIONS.length ? RESPONSE_DESCRIPTIONS[code] : code + ":Unknown";
    }

    /**
     * Looks up the given products; the listener gets what the service knows of them.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus, QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // A second call while the flag is set throws instead of running. The flag is cleared
        // before the listener runs, so a listener may start a new query.
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Another async operation is in progress.");
        }
        asyncInProgress = true;
        Inventory inventory = new Inventory();
        // The result starts as billing unavailable and stays that way when the service is not
        // bound or moreItemSkus is null; the listener still gets an empty inventory.
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        if (mService != null && moreItemSkus != null) {
            try {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", new java.util.ArrayList<>(moreItemSkus));
                // Asks API version 3 for details of the "inapp" SKUs. Each DETAILS_LIST line is
                // one product in JSON and is stored by its SKU, so a repeated SKU replaces the
                // earlier entry.
                Bundle details = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
                if (details.containsKey("DETAILS_LIST")) {
                    for (String line : details.getStringArrayList("DETAILS_LIST")) {
                        SkuDetails skuDetails = new SkuDetails("inapp", line);
                        inventory.skuMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
                result = new IabResult(getResponseCodeFromBundle(details), "Inventory refresh done.");
            } catch (Exception e) {
                // Any exception, including a bad JSON line, yields code 6 ("Error"), and the
                // inventory keeps the products parsed before the failure.
                result = new IabResult(6, "Error refreshing inventory: " + e.getMessage());
            }
        }
        asyncInProgress = false;
        listener.onQueryInventoryFinished(result, inventory);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
