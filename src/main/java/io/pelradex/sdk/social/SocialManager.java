/*
 * Sends login, logout, guest and user-change events, and handles the backend's answers by storing
 * or removing the token, writing the provider and user id into the user data through setUser, and
 * then messaging the game. A change to a different user id is held in pendingProvider and
 * pendingUserId until the game calls confirmUserIdChange. One shared instance carries that pending
 * state.
 */
package io.pelradex.sdk.social;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's login with an outside account. A successful login keeps the backend's token
 * ("spilToken"), which every later event carries, and the account's provider and id in the user
 * data. The results go to the game as LoginSuccessful, LoginFailed, LogoutSuccessful and
 * AuthenticationError.
 */
public class SocialManager {
    /**
     * volatile, together with the double-checked lock in getInstance, makes the instance built by
     * one thread fully visible to the others.
     */
    private static volatile SocialManager mInstance;

    private final Context context;
    private String pendingProvider;
    private String pendingUserId;

    private SocialManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; the contexts passed on later calls are ignored.
     */
    public static SocialManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SocialManager.class) {
                if (mInstance == null) {
                    mInstance = new SocialManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Only sends the event; no token or user data changes until one of the process methods runs.
     */
    public void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData) {
        Event event = new Event(context);
        event.setName("userLogin");
        event.addCustomData("socialId", socialId);
        event.addCustomData("socialProvider", socialProvider);
        event.addCustomData("socialToken", socialToken);
        event.addCustomData("socialValidationData", socialValidationData);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The stored token and user stay until processUserLogout runs.
     */
    public void userLogout(boolean global) {
        Event event = new Event(context);
        event.setName("userLogout");
        event.addCustomData("global", global);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Also called when the player picks the negative button of the unauthorized dialog.
     */
    public void userPlayAsGuest() {
        Event event = new Event(context);
        event.setName("userPlayAsGuest");
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The token is stored and the user set before LoginSuccessful is sent, so the game sees
     * updated data when it reacts. For {"spilToken":"t","socialProvider":"p","socialId":"7"}, t is
     * stored and the user becomes p/7. A missing key yields null through optString's fallback.
     * Malformed JSON is reported as LoginFailed with the raw string.
     */
    public void processUserLogin(String loginJson) {
        try {
            JSONObject login = new JSONObject(loginJson);
            PelradexSDK.getInstance(context).getStorageUtil().putString("spilToken", login.optString("spilToken", null));
            setUser(login.optString("socialProvider", null), login.optString("socialId", null));
            PelradexSDK.getInstance(context).sendDataToUnity("LoginSuccessful", loginJson);
        } catch (JSONException e) {
            processUserLoginError(loginJson);
        }
    }

    /**
     * A registration answer is handled exactly like a login.
     */
    public void processUserRegister(String registerJson) {
        processUserLogin(registerJson);
    }

    /**
     * Clears the token and sets both provider and user id to null before telling the game.
     */
    public void processUserLogout() {
        PelradexSDK.getInstance(context).getStorageUtil().remove("spilToken");
        setUser(null, null);
        PelradexSDK.getInstance(context).sendDataToUnity("LogoutSuccessful", "");
    }

    public void processUserLoginError(String errorJson) {
        // A null error is sent as an empty string.
        PelradexSDK.getInstance(context).sendDataToUnity("LoginFailed", errorJson == null ? "" : errorJson);
    }

    /**
     * The backend refused the token: it is dropped and the game told.
     */
    public void processUnauthorizedResponse(String errorBody) {
        // Unlike processUserLogout, this leaves the provider and user id in the user data as they
        // are.
        PelradexSDK.getInstance(context).getStorageUtil().remove("spilToken");
        PelradexSDK.getInstance(context).sendDataToUnity("AuthenticationError", errorBody == null ? "" : errorBody);
    }

    /**
     * A new account for a player who already has another must be confirmed by the game first.
     */
    public void setUserId(String provider, String userId) {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // The change is held only when a non-null current id differs from the new one. For
        // example, a stored id of 42 and a new id of 77 hold 77 and send UserIdChangeRequest.
        // Missing user data, a null current id or the same id goes straight to changeUser. Only
        // one pending pair exists, so a second request replaces the first.
        if (userData != null && userData.getUserID() != null && !userData.getUserID().equals(userId)) {
            pendingProvider = provider;
            pendingUserId = userId;
            PelradexSDK.getInstance(context).sendDataToUnity("UserIdChangeRequest", userId);
            return;
        }
        changeUser(provider, userId);
    }

    /**
     * Does nothing without a pending id. The pending pair is cleared after the change, so a
     * repeated confirm does nothing.
     */
    public void confirmUserIdChange() {
        if (pendingUserId != null) {
            changeUser(pendingProvider, pendingUserId);
            pendingProvider = null;
            pendingUserId = null;
        }
    }

    /**
     * The user data is rewritten first, then a userChange event carries the same provider and id.
     */
    private void changeUser(String provider, String userId) {
        setUser(provider, userId);
        Event event = new Event(context);
        event.setName("userChange");
        event.addCustomData("provider", provider);
        event.addCustomData("userId", userId);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Without user data, nothing is set and nothing is saved.
     */
    private void setUser(String provider, String userId) {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData != null) {
            userData.setProvider(provider);
            userData.setUserID(userId);
            UserDataManager.getInstance(context).updateUserData(userData);
        }
    }

    /**
     * The positive button asks the game to start a login via RequestLogin; the negative one sends
     * the userPlayAsGuest event.
     */
    public void showUnauthorizedDialog(String title, String message, String loginText, String playAsGuestText) {
        new MaterialStyledDialog.Builder(context)
                .setTitle(title)
                .setDescription(message)
                .setPositiveText(loginText)
                .setNegativeText(playAsGuestText)
                .onPositive((dialog, which) -> PelradexSDK.getInstance(context).sendDataToUnity("RequestLogin", ""))
                .onNegative((dialog, which) -> userPlayAsGuest())
                .show();
    }

    /**
     * Only logs a warning.
     */
    public void openDashboard() {
        LoggingUtil.w("The account dashboard is not available in this build");
    }
}
