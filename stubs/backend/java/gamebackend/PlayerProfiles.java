package gamebackend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game backend's player data, part of GameBackend: per user id it keeps the
 * wallet, inventory, game states, mission progress and the version each device has reached, and
 * the promotions of data/promotions.json the player bought. The data of a device is taken when no
 * other device has changed it since that device last synced (else a sync error); while a merge
 * conflict waits for the player's choice the data is locked, and a merge with no conflict waiting
 * is out of sync. A currency's delta is its change
 * since the device's last sync: a balance above the synced one plus the delta is corrected by an
 * update of the backend's data, which syncs the device again.
 */
class PlayerProfiles {
    private static class Profile {
        JSONObject wallet;
        JSONObject inventory;
        JSONArray gameStates = new JSONArray();
        JSONObject missionData;
        JSONObject versions = new JSONObject();
        boolean locked;
        /** Balance per device and currency at the device's last sync. */
        final Map<String, Integer> synced = new HashMap<>();
        final Map<Integer, Integer> bought = new HashMap<>();
    }

    private final Map<String, Profile> profiles = new HashMap<>();
    private final Path data;

    PlayerProfiles(Path data) {
        this.data = data;
    }

    /** The answer to an event about the player's data, or null for other events (and acknowledged updates). */
    synchronized JSONObject answer(GameBackend.Request request) throws JSONException, IOException {
        Profile profile = profiles.computeIfAbsent(request.data.optString("uid"), uid -> new Profile());
        String device = request.data.optString("deviceId");
        JSONObject custom = request.customData;
        switch (request.eventName) {
            case "updatePlayerData":
                if (profile.locked) {
                    return response("playerdata", "lockerror", new JSONObject());
                }
                if (otherDeviceAhead(profile, device, custom.optJSONObject("deviceVersions"))) {
                    return response("playerdata", "syncerror", new JSONObject());
                }
                boolean corrected = false;
                JSONArray currencies = custom.getJSONObject("wallet").getJSONArray("currencies");
                for (int i = 0; i < currencies.length(); i++) {
                    JSONObject currency = currencies.getJSONObject(i);
                    String key = device + "|" + currency.getInt("id");
                    profile.synced.putIfAbsent(key, currency.getInt("currentBalance") - currency.getInt("delta"));
                    int explained = profile.synced.get(key) + currency.getInt("delta");
                    if (currency.getInt("currentBalance") > explained) {
                        currency.put("currentBalance", explained);
                        corrected = true;
                    }
                }
                takePlayerData(profile, custom);
                raiseVersions(profile, custom.optJSONObject("deviceVersions"));
                if (!corrected) {
                    return null;
                }
                markSynced(profile, device);
                return response("playerdata", "update", new JSONObject().put("wallet", profile.wallet).put("inventory", profile.inventory));
            case "requestUserData": {
                JSONObject known = custom.optJSONObject("deviceVersions");
                if (profile.locked) {
                    return response("userdata", "lockerror", new JSONObject());
                }
                boolean otherAhead = otherDeviceAhead(profile, device, known);
                boolean localUnsynced = known != null && known.optInt(device) > profile.versions.optInt(device);
                if (otherAhead && localUnsynced) {
                    profile.locked = true;
                    return response("userdata", "mergeconflict", userData(profile));
                }
                JSONObject answer = profile.wallet == null || localUnsynced ? new JSONObject() : userData(profile);
                if (answer.has("playerData")) {
                    markSynced(profile, device);
                }
                return response("userdata", "request", answer.put("deviceVersions", profile.versions).put("externalChange", otherAhead));
            }
            case "mergeUserData":
                if (!profile.locked) {
                    return response("userdata", "syncerror", new JSONObject());
                }
                if (custom.has("playerData")) {
                    takePlayerData(profile, custom.getJSONObject("playerData"));
                    takeGameStates(profile, custom.getJSONObject("gameState").getJSONArray("gameStates"));
                    profile.missionData = custom.getJSONObject("missionData");
                    raiseVersions(profile, custom.getJSONObject("deviceVersions").optJSONObject("local"));
                    raiseVersions(profile, custom.getJSONObject("deviceVersions").optJSONObject("remote"));
                }
                profile.locked = false;
                profile.synced.keySet().removeIf(key -> key.startsWith(device + "|"));
                return response("userdata", "merge", new JSONObject().put("deviceVersions", profile.versions));
            case "updateGameState":
                takeGameStates(profile, custom.getJSONArray("gameStates"));
                return null;
            case "updateUserMissionData":
                profile.missionData = new JSONObject().put("containerProgress", custom.getJSONArray("containerProgress"))
                        .put("missionProgress", custom.getJSONArray("missionProgress"));
                raiseVersions(profile, custom.optJSONObject("deviceVersions"));
                return null;
            case "requestOtherUsersGameState": {
                JSONObject states = new JSONObject();
                JSONArray userIds = custom.getJSONArray("userIds");
                for (int i = 0; i < userIds.length(); i++) {
                    Profile other = profiles.get(userIds.getString(i));
                    String state = other == null ? null : gameState(other, "public");
                    if (state != null) {
                        states.put(userIds.getString(i), state);
                    }
                }
                return response("gamestate", "otherusers", new JSONObject().put("provider", custom.optString("provider")).put("data", states));
            }
            case "requestPromotions": {
                JSONArray offered = new JSONArray();
                JSONArray promotions = promotions();
                for (int i = 0; i < promotions.length(); i++) {
                    JSONObject promotion = promotions.getJSONObject(i);
                    int bought = profile.bought.getOrDefault(promotion.getInt("id"), 0);
                    if (bought < promotion.getInt("maxPurchase")) {
                        offered.put(promotion.put("amountPurchased", bought));
                    }
                }
                return response("promotions", "request", new JSONObject().put("promotions", offered));
            }
            case "boughtPromotion": {
                JSONArray promotions = promotions();
                for (int i = 0; i < promotions.length(); i++) {
                    JSONObject promotion = promotions.getJSONObject(i);
                    if (promotion.getInt("id") == custom.getInt("id")) {
                        int bought = profile.bought.merge(promotion.getInt("id"), 1, Integer::sum);
                        return response("promotions", "update", new JSONObject().put("id", promotion.getInt("id"))
                                .put("amountPurchased", bought).put("maxPurchase", promotion.getInt("maxPurchase")));
                    }
                }
                return null;
            }
            default:
                return null;
        }
    }

    private static JSONObject response(String type, String action, JSONObject data) throws JSONException {
        return new JSONObject().put("type", type).put("action", action).put("data", data);
    }

    /** Whether the backend holds a change of another device that the sending device has not seen. */
    private static boolean otherDeviceAhead(Profile profile, String device, JSONObject known) {
        for (Iterator<String> devices = profile.versions.keys(); devices.hasNext(); ) {
            String other = devices.next();
            if (!other.equals(device) && profile.versions.optInt(other) > (known == null ? 0 : known.optInt(other))) {
                return true;
            }
        }
        return false;
    }

    /** The device now holds the backend's balances, with no change since. */
    private static void markSynced(Profile profile, String device) throws JSONException {
        JSONArray currencies = profile.wallet.getJSONArray("currencies");
        for (int i = 0; i < currencies.length(); i++) {
            profile.synced.put(device + "|" + currencies.getJSONObject(i).getInt("id"), currencies.getJSONObject(i).getInt("currentBalance"));
        }
    }

    private static void raiseVersions(Profile profile, JSONObject known) throws JSONException {
        for (Iterator<String> devices = known == null ? new JSONObject().keys() : known.keys(); devices.hasNext(); ) {
            String device = devices.next();
            profile.versions.put(device, Math.max(profile.versions.optInt(device), known.getInt(device)));
        }
    }

    /** The balances and amounts the device sent become the backend's; its changes are now synced. */
    private static void takePlayerData(Profile profile, JSONObject playerData) throws JSONException {
        profile.wallet = synced(playerData.getJSONObject("wallet"), "currencies", "currentBalance");
        profile.inventory = synced(playerData.getJSONObject("inventory"), "items", "amount");
        JSONArray uniqueItems = new JSONArray();
        JSONArray sent = playerData.getJSONObject("inventory").optJSONArray("uniqueItems");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            if (sent.getJSONObject(i).optInt("amount", 1) > 0) {
                uniqueItems.put(new JSONObject(sent.getJSONObject(i).toString()).put("delta", 0));
            }
        }
        profile.inventory.put("uniqueItems", uniqueItems);
    }

    private static JSONObject synced(JSONObject sent, String listKey, String valueKey) throws JSONException {
        JSONArray entries = new JSONArray();
        JSONArray sentEntries = sent.optJSONArray(listKey);
        for (int i = 0; sentEntries != null && i < sentEntries.length(); i++) {
            JSONObject entry = sentEntries.getJSONObject(i);
            entries.put(new JSONObject().put("id", entry.getInt("id")).put(valueKey, entry.getInt(valueKey)).put("delta", 0));
        }
        return new JSONObject().put("logic", sent.optString("logic", "CLIENT")).put("offset", sent.optLong("offset") + 1).put(listKey, entries);
    }

    private static void takeGameStates(Profile profile, JSONArray states) throws JSONException {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < profile.gameStates.length(); i++) {
            if (!hasAccess(states, profile.gameStates.getJSONObject(i).getString("access"))) {
                kept.put(profile.gameStates.getJSONObject(i));
            }
        }
        for (int i = 0; i < states.length(); i++) {
            if (states.getJSONObject(i).has("access")) {
                kept.put(states.getJSONObject(i));
            }
        }
        profile.gameStates = kept;
    }

    private static boolean hasAccess(JSONArray states, String access) {
        for (int i = 0; i < states.length(); i++) {
            if (access.equals(states.optJSONObject(i).optString("access"))) {
                return true;
            }
        }
        return false;
    }

    private static String gameState(Profile profile, String access) throws JSONException {
        for (int i = 0; i < profile.gameStates.length(); i++) {
            if (access.equals(profile.gameStates.getJSONObject(i).getString("access"))) {
                return profile.gameStates.getJSONObject(i).getString("data");
            }
        }
        return null;
    }

    private static JSONObject userData(Profile profile) throws JSONException {
        JSONObject missionData = profile.missionData != null ? profile.missionData
                : new JSONObject().put("containerProgress", new JSONArray()).put("missionProgress", new JSONArray());
        return new JSONObject()
                .put("playerData", new JSONObject().put("wallet", profile.wallet).put("inventory", profile.inventory))
                .put("gameState", new JSONObject().put("gameStates", profile.gameStates))
                .put("missionData", missionData)
                .put("deviceVersions", profile.versions)
                .put("metaData", new JSONObject().put("serverTime", System.currentTimeMillis()));
    }

    private JSONArray promotions() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(data.resolve("promotions.json")), StandardCharsets.UTF_8)).getJSONArray("promotions");
    }
}
