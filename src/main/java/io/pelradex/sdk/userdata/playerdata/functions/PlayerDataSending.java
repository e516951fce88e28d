/*
 * Builds one updatePlayerData event from the player's current wallet and inventory, each
 * serialized with the given Gson, and passes it to the SDK's trackEvent with no callback. The
 * wallet, the inventory and the device user-data versions are always attached. The bundle id,
 * promotion id, perk list, reason, reason details, location and transaction id are added only when
 * non-null, so a null argument leaves that key out of the event rather than sending an empty
 * value.
 */
package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.userdata.UserDataManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reports a change of the player's wallet and inventory to the backend with an updatePlayerData
 * event.
 */
public class PlayerDataSending {
    /**
     * userData must not be null, because its wallet, inventory and versions are read
     * unconditionally; every other object argument may be null.
     */
    public static void sendUpdatePlayerDataEvent(Context context, Gson gson, UserData userData, Bundle bundle, String reason, String reasonDetails, String location, String transactionId, Promotion promotion, ArrayList<PerkItem> perks) {
        Event event = new Event(context);
        event.setName("updatePlayerData");
        event.addCustomData(UserDataManager.Wallet, userData.getWallet().BuildForJson().toJson(gson));
        event.addCustomData(UserDataManager.Inventory, userData.getInventory().BuildForJson().toJson(gson));
        if (bundle != null) {
            event.addCustomData("bundleId", bundle.getId());
        }
        if (promotion != null) {
            event.addCustomData("promotionId", promotion.getId());
        }
        if (perks != null) {
            // The perks go through Gson and are reparsed into a JSONArray, so the custom data gets
            // an array value instead of Gson's text; if that parse fails the stack trace is
            // printed and the event is still sent without perkItems.
            try {
                event.addCustomData("perkItems", new JSONArray(gson.toJson(perks)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (reason != null) {
            event.addCustomData("reason", reason);
        }
        if (reasonDetails != null) {
            event.addCustomData("reasonDetails", reasonDetails);
        }
        if (location != null) {
            event.addCustomData("location", location);
        }
        if (transactionId != null) {
            event.addCustomData("transactionId", transactionId);
        }
        event.addCustomData(UserDataManager.DeviceVersions, UserDataManager.getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()));
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }
}
