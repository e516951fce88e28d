/*
 * Delivers user-data events from the SDK to exactly one destination: a registered
 * OnUserDataListener if the instance was built with one, otherwise a Unity object through
 * UnitySendMessage. When the listener is present, typed arguments are handed over unchanged. The
 * Unity path flattens them into a JSON string, using Gson to turn model objects into JSON text and
 * org.json to nest that text as objects and arrays. The callbackId set through setCallbackId is
 * shared state that userDataError, playerDataUpdated and playerDataNewUniqueItem copy into their
 * payloads. userDataError is the one method that reaches the listener or Unity and also, when a
 * WebViewActivity exists, the web view's JavaScript bridge.
 */
package io.pelradex.sdk.userdata;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Routes user data events to the registered OnUserDataListener when one is set, otherwise to the
 * Unity object "PelradexSDK". Each Unity method name matches the listener method.
 * NoClassDefFoundError is caught because Unity classes may be absent outside a Unity build.
 */
public class UserDataCallbacks {

    /**
     * Assigned only by the one-argument constructor and never changed afterwards. While it is
     * null, every event method falls through to the Unity path.
     */
    private OnUserDataListener userDataListener = null;

    /**
     * Stays set until setCallbackId is called again and is never cleared after a send, so later
     * events repeat the same id. While it is null, the "callbackId" key is left out.
     */
    private String callbackId;

    /**
     * An instance built this way has no listener, so every event goes to Unity.
     */
    public UserDataCallbacks() {
    }

    public UserDataCallbacks(OnUserDataListener userDataListener) {
        this.userDataListener = userDataListener;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getCallbackId() {
        return this.callbackId;
    }

    /**
     * The listener branch returns before any JSON is built. On the Unity path each argument is
     * stored as a JSON string value, so JSON text inside it arrives escaped rather than nested.
     * Under org.json, a null argument leaves its key out.
     */
    public void userDataAvailable(String userData, String userCurrency, String userContainers, String userMissions){
        if (userDataListener != null){
            userDataListener.UserDataAvailable(userData, userCurrency, userContainers, userMissions);
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("wallet", userData);
            object.put("inventory", userCurrency);
            object.put("containers", userContainers);
            object.put("missions", userMissions);
            UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataAvailable", object.toString());
        } catch (NoClassDefFoundError | JSONException ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * This method does not return early. It builds the payload first, sends it to the listener or
     * to Unity, and then to the web view if one exists. A JSONException while building the payload
     * means none of the three receives the error; only the warning is logged.
     */
    public void userDataError(ErrorCodes errorCode){
        LoggingUtil.d("Player data error with reason: " + errorCode);

        try {
            final Gson gson = new Gson();
            JSONObject toSend = new JSONObject();

            JSONObject errorObject = new JSONObject();
            errorObject.put("id", errorCode.getId());
            errorObject.put("name", errorCode.getName());
            errorObject.put("message", errorCode.getMessage());
            // Gson output is parsed back into a JSON value so the context nests as an object
            // rather than as quoted text. A null context serialises to "null" and is sent as a
            // JSON null; other non-object contexts are sent as their JSON value.
            Object jsonObject = new JSONTokener(gson.toJson(errorCode.getErrorContext())).nextValue();
            errorObject.put("errorContext", jsonObject);

            toSend.put("error", errorObject);

            // The id is echoed so the receiver can match this error to the request that set
            // callbackId.
            if (this.callbackId != null)
                toSend.put("callbackId", callbackId);

            if (userDataListener != null){
                userDataListener.UserDataError(errorCode);
            }
            else {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataError", toSend.toString());
            }

            // This runs whether the listener or Unity took the event, so the web view always
            // receives the same text as the Unity path would have.
            if (WebViewActivity.getActivity() != null){
                WebViewActivity.getActivity().javascriptBridge.nativeMessage("userDataError", toSend.toString());
            }

        } catch (NoClassDefFoundError | JSONException ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * The game state string is sent as the message body without change or parsing.
     */
    public void gameStateUpdated(String gameState){
        if (userDataListener != null){
            userDataListener.GameStateUpdated(gameState);
            return;
        }

        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "GameStateUpdated", gameState);
        } catch (NoClassDefFoundError ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * UnitySendMessage needs a string argument, so this data-less event sends an empty string.
     */
    public void userDataSyncError(){
        LoggingUtil.d("Sync error occurred!");

        if (userDataListener != null){
            userDataListener.UserDataSyncError();
            return;
        }

        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataSyncError", "");
        } catch (NoClassDefFoundError ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    public void userDataLockError(){
        LoggingUtil.d("Lock error occurred!");

        if (userDataListener != null){
            userDataListener.UserDataLockError();
            return;
        }

        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataLockError", "");
        } catch (NoClassDefFoundError ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * rawData is handed over as given; the Unity side must parse it.
     */
    public void userDataHandleMerge(String rawData){
        if (userDataListener != null){
            userDataListener.UserDataHandleMerge(rawData);
            return;
        }

        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataHandleMerge", rawData);
        } catch (NoClassDefFoundError ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * Builds the same four-key payload as userDataAvailable, with the same key mapping and null
     * handling. Only the log line and the Unity method name differ.
     */
    public void userDataMergeSuccessful(String userData, String userCurrency, String userContainers, String userMissions){
        LoggingUtil.d("User data merge successful!");
        if (userDataListener != null){
            userDataListener.UserDataMergeSuccessful(userData, userCurrency, userContainers, userMissions);
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("wallet", userData);
            object.put("inventory", userCurrency);
            object.put("containers", userContainers);
            object.put("missions", userMissions);
            UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeSuccessful", object.toString());
        } catch (NoClassDefFoundError | JSONException ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * remoteData is nested as a JSON object under "mergeData", while formatData stays a string
     * under "mergeType".
     */
    public void userDataMergeFailed(JSONObject remoteData, String formatData){
        LoggingUtil.d("User data merge failed!");
        if (userDataListener != null){
            userDataListener.UserDataMergeFailed(remoteData, formatData);
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("mergeData", remoteData);
            object.put("mergeType", formatData);
            UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeFailed", object.toString());
        } catch (NoClassDefFoundError | JSONException ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * localData must be non-null because toString() is called on it before dispatch. remoteData is
     * joined through string concatenation and prints "null" when it is absent.
     */
    public void userDataMergeConflict(JSONObject localData, JSONObject remoteData){
        LoggingUtil.d("Merge conflict detected. Local data: " + localData.toString() + "\n Remote data: " + remoteData);

        if (userDataListener != null){
            userDataListener.UserDataMergeConflict(localData, remoteData);
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("localData", localData);
            object.put("remoteData", remoteData);
            UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeConflict", object.toString());
        } catch (NoClassDefFoundError | JSONException ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * The listener receives the model object. Unity receives a flattened object, for example
     * {"reason":…,"bundleId":…,"currencies":[…],"items":[…],"uniqueItems":[…],"claimedContainers":[…],"claimedMissions":[…],"wallet":…,"inventory":…}.
     */
    public void playerDataUpdated(String reason, UpdatedUserData updatedUserData, String playerWallet, String playerInventory) {
        if (this.userDataListener != null) {
            this.userDataListener.PlayerDataUpdated(reason, updatedUserData, playerWallet, playerInventory);
            return;
        }

        try {
            final Gson gson = new Gson();
            JSONObject toSend = new JSONObject();

            toSend.put("reason", reason);
            toSend.put("bundleId", updatedUserData.bundleId);
            toSend.put("gachaId", updatedUserData.gachaId);
            toSend.put("gachaPosition", updatedUserData.gachaPosition);

            // currencies, items and uniqueItems must be non-null. Iterating a null list throws
            // NullPointerException, which the catch clause does not cover.
            ArrayList<PlayerCurrency> currencies = updatedUserData.currencies;

            JSONArray jsonCurrencies = new JSONArray();
            for (PlayerCurrency playerCurrency : currencies) {
                // Each element goes through Gson and back through JSONObject so it nests as an
                // object. A null element becomes "null", the JSONObject constructor then throws
                // JSONException, and the whole message is dropped with only a warning.
                jsonCurrencies.put(new JSONObject(gson.toJson(playerCurrency)));
            }
            toSend.put("currencies", jsonCurrencies);

            ArrayList<PlayerItem> items = updatedUserData.items;

            JSONArray jsonItems = new JSONArray();
            for (PlayerItem playerItem : items) {
                jsonItems.put(new JSONObject(gson.toJson(playerItem)));
            }
            toSend.put("items", jsonItems);

            ArrayList<UniquePlayerItem> uniqueItems = updatedUserData.uniqueItems;

            JSONArray jsonUniqueItems = new JSONArray();
            for (UniquePlayerItem uniquePlayerItem : uniqueItems) {
                jsonUniqueItems.put(new JSONObject(gson.toJson(uniquePlayerItem)));
            }
            toSend.put("uniqueItems", jsonUniqueItems);

            // perkItems is optional and its key is left out when it is null. It is serialised in
            // one step, so its Gson output must be JSON array text.
            if (updatedUserData.perkItems != null)
                toSend.put("perkItems", new JSONArray(gson.toJson(updatedUserData.perkItems)));

            toSend.put("claimedContainers", new JSONArray(updatedUserData.claimedContainers));

            toSend.put("claimedMissions", new JSONArray(updatedUserData.claimedMissions));

            // As in userDataAvailable, wallet and inventory are stored as strings, not nested
            // JSON.
            toSend.put("wallet", playerWallet);
            toSend.put("inventory", playerInventory);

            if (this.callbackId != null)
                toSend.put("callbackId", callbackId);

            UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataUpdated", toSend.toString());

        } catch (NoClassDefFoundError | JSONException ex) {
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * The listener receives only the item. bundleId, gachaId, gachaPosition, tierId and reason
     * reach only the Unity payload, wrapped under "newUniqueItemJSON" next to the optional
     * callbackId.
     */
    public void playerDataNewUniqueItem(UniquePlayerItem uniquePlayerItem, int bundleId, int gachaId, int gachaPosition, int tierId, String reason) {

        if (this.userDataListener != null) {
            this.userDataListener.PlayerDataNewUniqueItem(uniquePlayerItem);
            return;
        }

        try {
            final Gson gson = new Gson();
            JSONObject toSend = new JSONObject();

            JSONObject itemToSend = new JSONObject();
            itemToSend.put("uniqueItem", new JSONObject(gson.toJson(uniquePlayerItem)));
            itemToSend.put("bundleId", bundleId);
            itemToSend.put("gachaId", gachaId);
            itemToSend.put("gachaPosition", gachaPosition);
            itemToSend.put("tierId", tierId);
            itemToSend.put("reason", reason);

            toSend.put("newUniqueItemJSON", itemToSend);

            if (this.callbackId != null)
                toSend.put("callbackId", callbackId);

            UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataNewUniqueItem", toSend.toString());
        } catch (NoClassDefFoundError | JSONException ex) {
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * This event carries no data, so Unity receives an empty string.
     */
    public void playerDataEmptyGacha() {
        if (this.userDataListener != null) {
            this.userDataListener.PlayerDataEmptyGacha();
            return;
        }

        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataEmptyGacha", "");
        } catch (NoClassDefFoundError ex){
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * Both progress lists from updatedMissionData must be non-null. Each element is nested through
     * the same Gson-to-JSONObject round trip as in playerDataUpdated, so a null element drops the
     * whole message. The containers and missions strings are added as plain string values.
     */
    public void missionDataUpdated(String reason, UpdatedMissionData updatedMissionData, String playerContainers, String playerMissions) {
        if (this.userDataListener != null) {
            this.userDataListener.MissionDataUpdated(reason, updatedMissionData, playerContainers, playerMissions);
            return;
        }

        try{
            final Gson gson = new Gson();

            JSONObject jsonModel = new JSONObject();
            jsonModel.put("reason", reason);

            JSONArray jsonContainerProgress = new JSONArray();
            ArrayList<ContainerProgress> containerProgressList = updatedMissionData.getContainerProgressList();
            for (ContainerProgress containerProgress : containerProgressList) {
                jsonContainerProgress.put(new JSONObject(gson.toJson(containerProgress)));
            }
            jsonModel.put("containerProgress", jsonContainerProgress);

            JSONArray jsonMissionProgress = new JSONArray();
            ArrayList<MissionProgress> missionProgressList = updatedMissionData.getMissionProgressList();
            for (MissionProgress missionProgress : missionProgressList) {
                jsonMissionProgress.put(new JSONObject(gson.toJson(missionProgress)));
            }
            jsonModel.put("missionProgress", jsonMissionProgress);
            jsonModel.put("containers", playerContainers);
            jsonModel.put("missions", playerMissions);

            UnityPlayer.UnitySendMessage("PelradexSDK", "MissionDataUpdated", jsonModel.toString());

        } catch (NoClassDefFoundError | JSONException ex) {
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * data must be non-null because the debug log calls data.toString() before dispatch. On the
     * Unity path it is nested as an object under "data".
     */
    public void otherUsersGameStateLoaded(String provider, JSONObject data) {

        LoggingUtil.d("Other Users Game State loaded with provider: " + provider + " and data: " + data.toString());

        if (this.userDataListener != null) {
            this.userDataListener.OtherUsersGameStateLoaded(provider, data);
            return;
        }

        try{
            final JSONObject jsonModel = new JSONObject();
            jsonModel.put("provider", provider);
            jsonModel.put("data", data);

            UnityPlayer.UnitySendMessage("PelradexSDK", "OtherUsersGameStateLoaded", jsonModel.toString());
        } catch (NoClassDefFoundError | JSONException ex) {
            LoggingUtil.w("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
