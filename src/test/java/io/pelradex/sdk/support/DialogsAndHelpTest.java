/*
 * Checks the SDK's user-facing views under Robolectric: native alert dialogs and the app-rate
 * pop-up, the diagnostic values attached to backend requests together with the text log, and the
 * support activity that opens the help-centre page. Dialogs are read through ShadowAlertDialog
 * after idling the main looper. Activities the game starts are taken from the shadow's
 * started-intent queue and built by hand, since Robolectric does not start them on its own.
 */
package io.pelradex.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import io.pelradex.sdk.GameTestSupport;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.PelradexUnityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsAndHelpTest extends GameTestSupport {

    /** The native dialog and the rate pop-up, which waits for its usages and opens the store page once. */
    @Test
    public void nativeDialogAndAppRatePopup() {
        PelradexUnityActivity game = launch().get();
        game.showNativeDialog("Offline", "Connect to play", "OK");
        // Idling the main looper runs its pending work, so the dialog is showing before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connect to play", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A click on the positive button dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        // Resetting forgets earlier dialogs, so a null latest dialog afterwards proves the next
        // call showed nothing.
        ShadowAlertDialog.reset();
        // With 2 passed, the first call shows nothing and the second call shows the pop-up.
        game.showAppRatePopup("Like it?", "Rate us", "Rate", "Later", 2, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        game.showAppRatePopup("Like it?", "Rate us", "Rate", "Later", 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rate starts an activity whose data is the store's market URI for this app's package.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + game.getPackageName()), store.getData());
        ShadowAlertDialog.reset();
        // Once the player has rated, a later call shows no pop-up.
        game.showAppRatePopup("Like it?", "Rate us", "Rate", "Later", 2, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Plug-in information, the package name and the feature version ids shape what the backend gets; the log clears. */
    @Test
    public void diagnostics() throws Exception {
        consentGiven();
        PelradexUnityActivity game = launch().get();
        // Because these values are set before the request is made, the validateSubscription
        // request carries them: the package name as a field of its own, and the plugin name and
        // version inside the request's data.
        game.setPluginInformation("Unity", "2022.3");
        game.setApplicationPackageName("com.alridor.bobtherobber4.huawei");
        game.validateSubscription("vip_yearly", "GPA.3", "expired-token");
        assertTrue(await(() -> backend.requests("validateSubscription").size() == 1, 5000));
        JSONObject data = backend.requests("validateSubscription").get(0).data;
        assertEquals("com.alridor.bobtherobber4.huawei", backend.requests("validateSubscription").get(0).packageName);
        assertEquals("Unity", data.getString("pluginName"));
        assertEquals("2022.3", data.getString("pluginVersion"));
        // The feature version id for subscriptions becomes "1" only some time after the request,
        // so it is polled.
        assertTrue(await(() -> "1".equals(game.getFeatureVersionId("subscriptions")), 5000));

        // The log holds the request's name; clearLog leaves it as an empty string, not null.
        assertTrue(game.getLog().contains("validateSubscription"));
        game.clearLog();
        assertEquals("", game.getLog());
    }

    /** The help centre opens its page with the player's details and shows the ids, copied on a tap. */
    @Test
    public void helpCentre() throws Exception {
        PelradexUnityActivity game = launch().get();
        // The tags are passed as a JSON array string; the call only starts an intent, which is
        // then used to build and set up SupportActivity directly.
        game.showZendeskWebViewHelpCenter("https://127.0.0.1/hc/en-us", "[\"billing\"]");
        SupportActivity help = Robolectric.buildActivity(SupportActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();

        // The loaded page keeps the given path and gets a data query parameter holding JSON with
        // the player's UID and the tags.
        Uri page = Uri.parse(shadowOf(help.webView).getLastLoadedUrl());
        assertEquals("/hc/en-us", page.getPath());
        JSONObject details = new JSONObject(page.getQueryParameter("data"));
        assertEquals(PelradexSDK.getInstance(game).getPelradexUID(), details.getString("uid"));
        assertEquals("billing", details.getJSONArray("tags").getString(0));

        // Tapping the device id view puts the SDK's device id on the clipboard as the first item
        // of the primary clip.
        help.deviceIdTV.performClick();
        ClipboardManager clipboard = (ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PelradexSDK.getInstance(game).getDeviceId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The user id view only has to end with the UID, so a label before it is allowed.
        assertTrue(help.userIdTV.getText().toString().endsWith(PelradexSDK.getInstance(game).getPelradexUID()));
    }
}
