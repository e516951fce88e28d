/*
 * Routes a game state response by its action. Other players' states go straight to the game
 * through the user data callbacks, while this player's states go to the game state manager as raw
 * JSON text.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Game states from the backend: action "otherusers" carries other players' states
 * {"provider":...,"data":{...}}, action "update" this player's {"gameStates":[...]}.
 */
public class GameStateResponseEvent extends ResponseEvent {

    /**
     * Copies name, type, action and data from the generic response so that this typed form can be
     * processed in its place.
     */
    GameStateResponseEvent(ResponseEvent responseEvent) {
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for GameStateResponseEvent");
        // The action is compared lower-cased and trimmed, so "OtherUsers " matches; any other
        // action does nothing.
        switch (getAction().toLowerCase().trim()) {
            case "otherusers":
                // Without a "data" object nothing is sent, so the game gets no callback for that
                // response.
                if (responseData.optJSONObject("data") != null) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().otherUsersGameStateLoaded(responseData.optString("provider"), responseData.optJSONObject("data"));
                }
                break;
            case "update":
                // The whole response data goes on as text, and the manager parses it itself.
                UserDataManager.getInstance(context).getGameStateManager().processMyGameStateResponse(responseData.toString());
                break;
        }
    }
}
