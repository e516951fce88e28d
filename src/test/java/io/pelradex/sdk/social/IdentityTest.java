/*
 * Drives the SDK's identity calls through a launched activity under Robolectric. Each outcome is
 * checked twice: in the messages the SDK sends to the game, read back with awaitToGame, and in the
 * requests the test backend records. Each test first calls consentGiven and launch. Login, logout,
 * guest play and user id changes then move the login state, which the activity reports as the
 * strings "true" and "false". The tests follow the token end to end: a token from a successful
 * login travels with later events, a refused token is dropped, and a wrong or missing one fails
 * the login.
 */
package io.pelradex.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gamebackend.GameBackend;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ServerFeatureTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest extends ServerFeatureTestSupport {

    /** A known account logs in, its token goes with every event, the ids reach the backend, and logout ends it. */
    @Test
    public void loginCarriesTheTokenUntilLogout() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        // Before any login, the user id the activity hands the game is the SDK's own UID, and the
        // login state reads "false".
        assertEquals(PelradexSDK.getInstance(activity).getPelradexUID(), activity.getPelradexUserId());
        assertEquals("false", activity.isLoggedIn());

        activity.userLogin("10001", "facebook", "fb-token-10001", null);

        // The success message is JSON carrying the social id and the session token; the token is
        // kept so it can be compared with what the next event sends.
        JSONObject login = new JSONObject(awaitToGame("LoginSuccessful"));
        assertEquals("10001", login.getString("socialId"));
        assertEquals("true", activity.isLoggedIn());
        assertEquals("10001", activity.getSdkUserId());
        assertEquals("facebook", activity.getUserProvider());

        // The external id is added before the event is tracked, so the event's data already lists
        // it as the first entry of externalIds.
        activity.addExternalId("facebook", "fb-77");
        activity.getUserInfo();
        JSONObject info = new JSONObject(awaitToGame("UserInfo"));
        assertTrue(info.getBoolean("loggedIn"));
        assertEquals(activity.getSdkDeviceId(), info.getString("deviceId"));
        activity.trackEvent("levelStart", "{}");
        // Events reach the backend asynchronously, so the test polls for the request under a time
        // limit instead of reading it at once.
        assertTrue(await(() -> backend.requests("levelStart").size() == 1, 5000));
        GameBackend.Request request = backend.requests("levelStart").get(0);
        // The token travels in the form fields of the event request, not in its JSON data.
        assertEquals(login.getString("spilToken"), request.form.get("spilToken"));
        assertEquals("fb-77", request.data.getJSONArray("externalIds").getJSONObject(0).getString("id"));

        activity.userLogout(false);
        awaitToGame("LogoutSuccessful");
        assertEquals("false", activity.isLoggedIn());
        // Logout clears the SDK user id to null.
        assertNull(activity.getSdkUserId());
    }

    @Test
    public void wrongSocialTokenFailsAndANewAccountIsRegisteredUntilPlayingAsGuest() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();

        activity.userLogin("10001", "facebook", "stolen-token", null);
        // A token that doesn't match the account gives LoginFailed with this error text and leaves
        // the player logged out.
        assertEquals("invalid social token", new JSONObject(awaitToGame("LoginFailed")).getString("error"));
        assertEquals("false", activity.isLoggedIn());

        // An id the backend has no account for yet, sent with its own token, still succeeds, and
        // that id becomes the SDK user id.
        activity.userLogin("30003", "facebook", "fb-token-30003", null);
        awaitToGame("LoginSuccessful");
        assertEquals("true", activity.isLoggedIn());
        assertEquals("30003", activity.getSdkUserId());

        // Playing as guest ends the login through the same LogoutSuccessful message that a logout
        // sends.
        activity.userPlayAsGuest();
        awaitToGame("LogoutSuccessful");
        assertEquals("false", activity.isLoggedIn());
    }

    /** The account service's login gives the token alone, which logs in its account; a login with neither id nor token fails. */
    @Test
    public void tokenAloneLogsInItsAccountAndNoLoginDataFails() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();

        // A null token with no id fails with the missing login data error and leaves the login
        // state false.
        activity.loginZalneliaConnect(null);
        assertEquals("missing login data", new JSONObject(awaitToGame("LoginFailed")).getString("error"));
        assertEquals("false", activity.isLoggedIn());

        // The token alone is enough: the account it belongs to, player-42, becomes both the social
        // id in the message and the SDK user id, under this login's own provider name.
        activity.loginZalneliaConnect("zc-token-42");
        assertEquals("player-42", new JSONObject(awaitToGame("LoginSuccessful")).getString("socialId"));
        assertEquals("player-42", activity.getSdkUserId());
        assertEquals("zalneliaConnect", activity.getUserProvider());
    }

    /** An HTTP 401 drops the token the backend refused, and the game hears of it. */
    @Test
    public void refusedTokenIsDroppedAndTheGameTold() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        // Writing a token straight into storage makes the activity report a login with no login
        // call, so the login state follows the stored token.
        PelradexSDK.getInstance(activity).getStorageUtil().putString("spilToken", "expired-token");
        assertEquals("true", activity.isLoggedIn());

        // Only a request lets the backend see the token; its refusal reaches the game as
        // AuthenticationError with error unauthorized, and the token is gone, so the login state
        // reads false again.
        activity.trackEvent("levelStart", "{}");

        assertEquals("unauthorized", new JSONObject(awaitToGame("AuthenticationError")).getString("error"));
        assertEquals("false", activity.isLoggedIn());
    }

    @Test
    public void anotherUserIdWaitsForTheGamesConfirmation() throws Exception {
        consentGiven();
        PelradexUnityActivity activity = launch().get();
        activity.userLogin("10001", "facebook", "fb-token-10001", null);
        awaitToGame("LoginSuccessful");

        // A different user id while logged in is not applied at once: the game gets
        // UserIdChangeRequest with the new id, and the old id stays until the change is confirmed.
        activity.setUserId("20002", "facebook");
        assertEquals("20002", awaitToGame("UserIdChangeRequest"));
        assertEquals("10001", activity.getSdkUserId());

        // Confirming switches the id before the call returns and then sends one userChange request
        // carrying the new id.
        activity.confirmUserIdChange();
        assertEquals("20002", activity.getSdkUserId());
        assertTrue(await(() -> backend.requests("userChange").size() == 1, 5000));
        assertEquals("20002", backend.requests("userChange").get(0).customData.getString("userId"));
    }
}
