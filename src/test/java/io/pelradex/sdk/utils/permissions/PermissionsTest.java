/*
 * Tests how a refused dangerous permission is handled. The refusal is sent to the game as a
 * message, and PermissionRationaleActivity is opened with a dialog whose button either asks again
 * or opens the app's settings page, depending on whether the system would still ask. Both
 * PelradexUnityActivity and AIRPermissionActivity request permissions this way. The helpers feed
 * refusals and open the activities the SDK started, because Robolectric does not.
 */
package io.pelradex.sdk.utils.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.GameTestSupport;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.utils.permissions.air.AIRPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest extends GameTestSupport {
    private static final String MICROPHONE = Manifest.permission.RECORD_AUDIO;
    /**
     * The exact message the game receives for a refused microphone permission, from either
     * activity.
     */
    private static final String REFUSED = "PelradexSDK.PermissionResponse: {\"permission\":\"android.permission.RECORD_AUDIO\",\"granted\":false}";

    /**
     * canAskAgain sets what shouldShowRequestPermissionRationale answers. The denial is then
     * delivered under PermissionUtil's request code, as the system would deliver it, so the SDK
     * picks the ask-again path when true and the settings path when false.
     */
    private static void refuse(Activity activity, boolean canAskAgain) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MICROPHONE, canAskAgain);
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, new String[]{MICROPHONE}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    /**
     * Takes the intent the game started, which must target the rationale activity, creates that
     * activity fully, and idles the main looper so that its dialog is showing when the helper
     * returns.
     */
    private static PermissionRationaleActivity rationale(PelradexUnityActivity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionRationaleActivity.class.getName(), intent.getComponent().getClassName());
        PermissionRationaleActivity screen = Robolectric.buildActivity(PermissionRationaleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * A refused permission reaches the game and is explained with its deny rationale: with
     * ask-again while the system still asks, with the app settings once it no longer does.
     */
    @Test
    public void refusedPermissionShowsItsRationale() {
        // Robolectric's device holds no framework permission definitions; the microphone's is dangerous.
        PermissionInfo microphone = new PermissionInfo();
        microphone.name = MICROPHONE;
        microphone.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(microphone);
        PelradexUnityActivity game = launch().get();
        // The arguments are the permission, the rationale and the deny rationale; only the deny
        // rationale is shown after a refusal.
        game.requestDangerousPermission(MICROPHONE, "To hear the TV", "Without the microphone the TV quiz is off");
        assertArrayEquals(new String[]{MICROPHONE}, shadowOf(game).getLastRequestedPermission().requestedPermissions);

        refuse(game, true);
        assertTrue(UnityPlayer.messages.contains(REFUSED));
        PermissionRationaleActivity screen = rationale(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the third argument of requestDangerousPermission.
        assertEquals("Without the microphone the TV quiz is off", shadowOf(dialog).getMessage().toString());
        // With ask-again allowed, the neutral button requests the permission again, this time from
        // the rationale screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertArrayEquals(new String[]{MICROPHONE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // A second request gives a new deny rationale for the settings case.
        game.requestDangerousPermission(MICROPHONE, "To hear the TV", "Turn the microphone on in the settings");
        refuse(game, false);
        screen = rationale(game);
        // Once the system no longer asks, the negative button leads to the app settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent is addressed to this app through a package: URI.
        assertEquals("package:" + game.getPackageName(), settings.getData().toString());
    }

    /** The AIR activity asks for one permission and hands the answer on; showAppSettings opens the app's page. */
    @Test
    public void airActivityAndAppSettings() {
        PelradexUnityActivity game = launch().get();
        // The "single" request extra makes the AIR activity ask for just the one permission named
        // in the extras.
        Intent intent = new Intent(game, AIRPermissionActivity.class).putExtra("request", "single")
                .putExtra("permission", MICROPHONE).putExtra("rationale", "To hear the TV");
        AIRPermissionActivity air = Robolectric.buildActivity(AIRPermissionActivity.class, intent).setup().get();
        assertArrayEquals(new String[]{MICROPHONE}, shadowOf(air).getLastRequestedPermission().requestedPermissions);
        // A refusal in the AIR activity sends the game the same message as above and finishes that
        // activity.
        refuse(air, true);
        assertTrue(UnityPlayer.messages.contains(REFUSED));
        assertTrue(air.isFinishing());

        game.showAppSettings();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getData().toString());
    }
}
