/*
 * requestAllDangerousPermissions reads the dangerous permissions from the app's own manifest,
 * looks up each one's English rationale texts in the SDK configuration, and passes them to
 * requestPermissions. requestPermissions asks the system only for those not yet granted and
 * records them in the static pending map. The activity's permission results must be handed to
 * onRequestPermissionsResult. That method removes each answered permission from pending, may open
 * PermissionRationaleActivity with the deny text, and reports the answer to Unity. The static
 * labels and showDenyRationale hold whichever values were set last and are shared by all requests.
 */
package io.pelradex.sdk.utils.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.Permission;
import io.pelradex.sdk.models.config.PermissionDialogSettings;
import io.pelradex.sdk.models.config.PermissionRationale;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the player for the dangerous permissions the manifest lists, with the rationale texts of
 * the SDK configuration. A permission the player refused is explained with its deny rationale,
 * with a way to the app settings once the system no longer asks. Each answer goes to the game as
 * PermissionResponse.
 */
public class PermissionUtil {
    /**
     * onRequestPermissionsResult does not check this code, so the caller must forward only the
     * results for it.
     */
    public static final int REQUEST_CODE = 1337;

    /** Button labels of the rationale dialog; empty means the defaults. */
    public static String settings = "";
    public static String askAgain = "";

    /**
     * Keyed by permission name; an entry lives from the request until its answer, and asking again
     * for the same permission replaces it.
     */
    private static final HashMap<String, PermissionRationaleTemp> pending = new HashMap<>();
    /**
     * Holds the flag from the most recent requestPermissions call, so an answer to an earlier
     * request uses this later setting.
     */
    private static boolean showDenyRationale;

    /**
     * Either text may be null. A null rationale shows no dialog before asking, and a null or empty
     * denyRationale shows none after a refusal.
     */
    public static class PermissionRationaleTemp {
        public String rationale;
        public String denyRationale;
    }

    public static void requestAllDangerousPermissions(Activity activity, boolean showRationale, boolean showDenyRationale, boolean fromAir) {
        // Present dialog settings overwrite both labels, with a null label stored as "". When the
        // settings are absent, the labels set earlier are kept.
        PermissionDialogSettings dialogSettings = PelradexConfigManager.getInstance(activity).spil.getDefaultPermissionDialogSettings();
        if (dialogSettings != null) {
            settings = dialogSettings.settings == null ? "" : dialogSettings.settings;
            askAgain = dialogSettings.askAgain == null ? "" : dialogSettings.askAgain;
        }
        HashMap<String, PermissionRationaleTemp> permissions = new HashMap<>();
        for (String name : getDangerousPermissions(activity)) {
            PermissionRationaleTemp temp = new PermissionRationaleTemp();
            // A permission with no configuration entry or no English rationale is still requested,
            // with both texts null.
            Permission permission = PelradexConfigManager.getInstance(activity).spil.getPermission(name);
            PermissionRationale rationale = permission == null ? null : permission.getDefaultEnglishRationale();
            if (rationale != null) {
                temp.rationale = rationale.rationale;
                temp.denyRationale = rationale.denyRationale;
            }
            permissions.put(name, temp);
        }
        requestPermissions(activity, permissions, showRationale, showDenyRationale, fromAir);
    }

    /**
     * Asks for those of the permissions not granted yet; a rationale is shown first for one the
     * player refused before.
     */
    public static void requestPermissions(Activity activity, HashMap<String, PermissionRationaleTemp> permissions, boolean showRationale, boolean showDenyRationale, boolean fromAir) {
        ArrayList<String> toRequest = new ArrayList<>();
        // HashMap order is unspecified, so permissions are requested and rationale dialogs opened
        // in no guaranteed order.
        for (Map.Entry<String, PermissionRationaleTemp> entry : permissions.entrySet()) {
            if (activity.checkSelfPermission(entry.getKey()) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(entry.getKey());
                pending.put(entry.getKey(), entry.getValue());
                // shouldShowRequestPermissionRationale is true only after an earlier refusal the
                // system will still ask about again. The dialog activity is started without
                // waiting, and the system request follows right after the loop.
                if (showRationale && entry.getValue().rationale != null && activity.shouldShowRequestPermissionRationale(entry.getKey())) {
                    showDialog(activity, entry.getValue().rationale, false, false);
                }
            }
        }
        PermissionUtil.showDenyRationale = showDenyRationale;
        // When everything is already granted, the system is not called, so no PermissionResponse
        // reaches the game for this call.
        if (!toRequest.isEmpty()) {
            LoggingUtil.d("Requesting permissions: " + toRequest);
            activity.requestPermissions(toRequest.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(Context context, String[] permissions, int[] grantResults) {
        // The loop stops at the shorter array; when the system delivers empty arrays after an
        // interrupted request, nothing is reported.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // The entry is removed whether or not the permission was granted, so pending does not
            // keep answered permissions. A permission missing from pending shows no deny dialog
            // but is still reported.
            PermissionRationaleTemp temp = pending.remove(permissions[i]);
            if (!granted && showDenyRationale && temp != null && temp.denyRationale != null && !temp.denyRationale.isEmpty() && context instanceof Activity) {
                // After a refusal, false here means the system will not ask again, so the dialog
                // offers the settings instead. Example: on a first refusal canAskAgain is true,
                // giving withSettings false and withAskAgain true.
                boolean canAskAgain = ((Activity) context).shouldShowRequestPermissionRationale(permissions[i]);
                showDialog(context, temp.denyRationale, !canAskAgain, canAskAgain);
            }
            try {
                JSONObject json = new JSONObject();
                json.put("permission", permissions[i]);
                json.put("granted", granted);
                // Sends one message per permission, for example
                // {"permission":"android.permission.CAMERA","granted":false}.
                UnityPlayer.UnitySendMessage("PelradexSDK", "PermissionResponse", json.toString());
            } catch (JSONException | NoClassDefFoundError e) {
                LoggingUtil.w("The permission response could not reach the game");
            }
        }
    }

    private static void showDialog(Context context, String message, boolean withSettings, boolean withAskAgain) {
        Intent intent = new Intent(context, PermissionRationaleActivity.class);
        intent.putExtra("dialogTitle", "");
        intent.putExtra("dialogMessage", message);
        intent.putExtra("dialogWithSettings", withSettings);
        intent.putExtra("dialogWithAskAgain", withAskAgain);
        // FLAG_ACTIVITY_NEW_TASK is required because the context may be an Application rather than
        // an Activity, and starting an activity from a non-Activity context needs it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static ArrayList<String> getDangerousPermissions(Context context) {
        ArrayList<String> dangerous = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission
            // names; it is null when there are none.
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String name : info.requestedPermissions) {
                    try {
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(name, 0);
                        // PROTECTION_MASK_BASE strips the flag bits, so a dangerous level that
                        // also carries flags still matches.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            dangerous.add(name);
                        }
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be read, the list stays empty and nothing is
            // requested.
            LoggingUtil.e("Could not read the app's permissions: " + e.getMessage());
        }
        return dangerous;
    }
}
