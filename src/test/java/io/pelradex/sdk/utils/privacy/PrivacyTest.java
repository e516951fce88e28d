/*
 * Tests the privacy consent flow from the game's side. The game asks the SDK to check the policy,
 * the SDK starts PrivacyPolicyActivity, and the player's clicks there store a privacy value that
 * getPrivValue returns and that later events carry. The age gate is tested too: its result is sent
 * to the game as a message and shown in an alert dialog. The helpers rebuild each started activity
 * and idle the looper after each click, so every assertion sees the effect of the click before it.
 */
package io.pelradex.sdk.utils.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.GameTestSupport;
import io.pelradex.sdk.R;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.utils.views.checkbox.SmoothCheckBox;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest extends GameTestSupport {

    /**
     * The SDK only records that it started an activity; this helper checks the target and creates
     * the activity through its whole lifecycle.
     */
    private static PrivacyPolicyActivity open(PelradexUnityActivity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
    }

    /**
     * Idling afterwards runs the work the click posted, such as switching screens or finishing the
     * activity.
     */
    private static void click(PrivacyPolicyActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The privacy screens ask for the player's choice before any event leaves; saving the
     * settings stores the consent and the privacy value, and events carry it from then on.
     */
    @Test
    public void privacyScreensStoreTheChoice() throws Exception {
        PelradexUnityActivity game = launch().get();
        game.checkPrivacyPolicy();
        PrivacyPolicyActivity screen = open(game);
        // The first screen is the main consent text.
        assertTrue(((TextView) screen.findViewById(R.id.privacyPolicyDescription)).getText().toString().startsWith("We and our partners"));

        // The settings button switches to the per-partner screen.
        click(screen, R.id.privacyPolicySettings);
        assertEquals("Game backend", ((TextView) screen.findViewById(R.id.privacyPolicyPartnerName)).getText().toString());
        SmoothCheckBox ads = screen.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox);
        // Personalised ads start checked, so the next click unchecks them.
        assertTrue(ads.isChecked());
        click(screen, R.id.privacyPolicyPersonalizedAdsCheckBox);
        // Saving with ads off stores "1" and reports the policy as accepted to the game.
        click(screen, R.id.privacyPolicySaveSettingsButton);
        assertEquals("1", game.getPrivValue());
        assertTrue(UnityPlayer.messages.contains("PelradexSDK.PrivacyPolicyStatus: true"));
        // The info OK button finishes the privacy screen.
        click(screen, R.id.privacyPolicyInfoOkButton);
        assertTrue(screen.isFinishing());

        game.trackEvent("levelStart", "{}");
        assertTrue(await(() -> backend.requests("levelStart").size() == 1, 5000));
        // Events sent after the choice carry it in their priv form field.
        assertEquals("1", backend.requests("levelStart").get(0).form.get("priv"));

        // Reopening the settings shows the stored choice: ads off, content still on.
        game.showPrivacyPolicySettings();
        screen = open(game);
        assertFalse(((SmoothCheckBox) screen.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox)).isChecked());
        assertTrue(((SmoothCheckBox) screen.findViewById(R.id.privacyPolicyPersonalizedContentCheckBox)).isChecked());
    }

    /** Accepting on the main screen consents to all; a later check only reports the consent. */
    @Test
    public void acceptingAllAndCheckingAgain() {
        PelradexUnityActivity game = launch().get();
        game.checkPrivacyPolicy();
        PrivacyPolicyActivity screen = open(game);
        // Accepting on the main screen stores "3" and closes the screen without the settings step.
        click(screen, R.id.privacyPolicyAcceptButtonLayout);
        assertEquals("3", game.getPrivValue());
        assertTrue(screen.isFinishing());

        // Messages are cleared so the check below sees only what the second call sent.
        UnityPlayer.messages.clear();
        game.checkPrivacyPolicy();
        // With consent already stored, a check starts no activity and only reports the status.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        assertTrue(UnityPlayer.messages.contains("PelradexSDK.PrivacyPolicyStatus: true"));
    }

    /**
     * A player under 13 is treated under COPPA, shown the configuration's age gate, and events
     * leave without device ids; the result stands until a check is forced.
     */
    @Test
    public void ageGate() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        // Ages are given as birth years counted back from the current year, so the test stays
        // right in any year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A birth year 9 years back makes the player 9, under 13, so the gate reports true and
        // posts a dialog, which becomes visible after the looper idles.
        game.checkAgeGate(true, year - 9);
        assertTrue(UnityPlayer.messages.contains("PelradexSDK.AgeGateStatus: true"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Playing safely", shadowOf(dialog).getTitle().toString());
        assertEquals("As you are under 13, the game sends nothing that identifies your device.", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        game.trackEvent("levelStart", "{}");
        assertTrue(await(() -> backend.requests("levelStart").size() == 1, 5000));
        // Events sent after this carry no deviceId in their data.
        assertFalse(backend.requests("levelStart").get(0).data.has("deviceId"));

        UnityPlayer.messages.clear();
        // The dialog record is reset so that a null below shows no new dialog appeared.
        ShadowAlertDialog.reset();
        // Unforced, a check with an adult's year keeps the earlier result and reports true again.
        game.checkAgeGate(false, year - 30);
        assertTrue(UnityPlayer.messages.contains("PelradexSDK.AgeGateStatus: true"));
        // Forced, the same year replaces the earlier result: false, with no dialog.
        game.checkAgeGate(true, year - 30);
        assertTrue(UnityPlayer.messages.contains("PelradexSDK.AgeGateStatus: false"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
