/*
 * Keeps the private and public game states in the user data in step with the server and the game.
 * Server answers pass through processMyGameStateResponse, which sorts each entry by its access
 * value. setGameState saves a new state locally, then sends it in an event and notifies the
 * callbacks. getGameState reads back the stored data string. Each method fetches the user data
 * from UserDataManager and saves it back with updateUserData.
 */
package io.pelradex.sdk.userdata.gamestate;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's own saved state: a private one for this player and a public one others may read.
 * Both are kept in the user data and sent with updateGameState events; the server's copies arrive
 * with the user data as {"gameStates":[{"access":"private"|"public","data":"..."}]}.
 */
public class GameStateManager {
    private final Context context;

    public GameStateManager(Context context) {
        this.context = context;
    }

    public void processMyGameStateResponse(String gameStateServerData) {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // Without a payload or loaded user data, the response is ignored.
        if (gameStateServerData == null || userData == null) {
            return;
        }
        try {
            JSONArray gameStates = new JSONObject(gameStateServerData).getJSONArray("gameStates");
            for (int i = 0; i < gameStates.length(); i++) {
                GameState gameState = PelradexSDK.getInstance(context).getGson().fromJson(gameStates.getJSONObject(i).toString(), GameState.class);
                // Each recognised entry replaces its slot and fires gameStateUpdated for that
                // access. An entry with any other access is skipped without a callback. A response
                // holding a private entry and a public one fires two callbacks and then one save.
                if (UserDataManager.PrivateGameStateAccess.equals(gameState.getAccess())) {
                    userData.setPrivateGameState(gameState);
                } else if (UserDataManager.PublicGameStateAccess.equals(gameState.getAccess())) {
                    userData.setPublicGameState(gameState);
                } else {
                    continue;
                }
                PelradexSDK.getInstance(context).getUserDataCallbacks().gameStateUpdated(gameState.getAccess());
            }
            // The save runs once after all entries; a JSONException jumps past it, straight to the
            // log line.
            UserDataManager.getInstance(context).updateUserData(userData);
        } catch (JSONException e) {
            LoggingUtil.e("Error processing the game state: " + e.getMessage());
        }
    }

    public String getGameState(String access) {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            return null;
        }
        // Any access other than the private one, including null, reads the public state.
        GameState gameState = UserDataManager.PrivateGameStateAccess.equals(access) ? userData.getPrivateGameState() : userData.getPublicGameState();
        // Returns null when no state of that access is stored.
        return gameState == null ? null : gameState.getData();
    }

    public void setGameState(String access, String data, UserDataCallbacks callbacks) {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            return;
        }
        GameState gameState = new GameState();
        gameState.setAccess(access);
        gameState.setData(data);
        // As in getGameState, any non-private access writes the public slot.
        if (UserDataManager.PrivateGameStateAccess.equals(access)) {
            userData.setPrivateGameState(gameState);
        } else {
            userData.setPublicGameState(gameState);
        }
        // Saved before the event is built, so the local state is kept even if building the event
        // throws.
        UserDataManager.getInstance(context).updateUserData(userData);

        try {
            JSONObject state = new JSONObject();
            state.put(UserDataManager.GameStateAccess, access);
            state.put(UserDataManager.Data, data);
            Event event = new Event(context);
            event.setName("updateGameState");
            event.addCustomData(UserDataManager.GameStates, new JSONArray().put(state));
            PelradexSDK.getInstance(context).trackEvent(event, null);
        } catch (JSONException e) {
            LoggingUtil.e("Error sending the game state: " + e.getMessage());
        }
        (callbacks != null ? callbacks : PelradexSDK.getInstance(context).getUserDataCallbacks()).gameStateUpdated(access);
    }

    public void requestOtherUsersGameState(String provider, String userIdsJson) {
        try {
            Event event = new Event(context);
            event.setName("requestOtherUsersGameState");
            event.addCustomData("provider", provider);
            // userIdsJson must be a JSON array such as ["a","b"]. Otherwise the error is logged
            // and no event is sent.
            event.addCustomData("userIds", new JSONArray(userIdsJson));
            PelradexSDK.getInstance(context).trackEvent(event, null);
        } catch (JSONException e) {
            LoggingUtil.e("Error requesting the game states of other users: " + e.getMessage());
        }
    }
}
