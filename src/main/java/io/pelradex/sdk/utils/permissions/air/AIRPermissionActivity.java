/*
 * Hosts runtime permission requests in their own activity. onCreate reads the "request" extra and
 * asks PermissionUtil either for all dangerous permissions or for one permission with its
 * rationale texts. The grant result goes to the SDK singleton, and then the activity finishes
 * itself. A static reference to the live instance lets closeActivity finish it from elsewhere.
 * onDestroy clears the SDK's child-activity flag and releases that reference.
 */
package io.pelradex.sdk.utils.permissions.air;

import android.app.Activity;
import android.os.Bundle;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.permissions.PermissionUtil;

import java.util.HashMap;

public class AIRPermissionActivity extends Activity {

    /**
     * Latest created instance, or null once it is destroyed; it is static so closeActivity needs
     * no reference of its own.
     */
    private static Activity activity;

    public static void closeActivity() {

        if (activity != null) {

            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set before any request is made, so closeActivity can finish this instance while the
        // permission dialog is still showing.
        activity = this;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            String request = extras.getString("request", null);

            if (request != null) {

                // A missing or unknown "request" value leaves the activity open with nothing
                // requested.
                if (request.equals("all")) {

                    LoggingUtil.d("AIR: Requesting all permissions from Activity");

                    PermissionUtil.requestAllDangerousPermissions(this, true, true, true);

                } else if (request.equals("single")) {

                    LoggingUtil.d("AIR: Requesting single permission from AIR Activity");

                    String permission = extras.getString("permission", null);
                    String rationale = extras.getString("rationale", null);
                    // A missing denyRationale becomes an empty string and does not block the
                    // request; a missing permission or rationale does.
                    String denyRationale = extras.getString("denyRationale", "");

                    if (permission != null && rationale != null) {

                        // The map holds a single entry, keyed by the permission name.
                        HashMap<String, PermissionUtil.PermissionRationaleTemp> perms = new HashMap<>();

                        PermissionUtil.PermissionRationaleTemp permissionRationaleTemp = new PermissionUtil.PermissionRationaleTemp();
                        permissionRationaleTemp.rationale = rationale;
                        permissionRationaleTemp.denyRationale = denyRationale;

                        perms.put(permission, permissionRationaleTemp);

                        PermissionUtil.requestPermissions(this, perms, true, true, true);
                    } else {

                        LoggingUtil.d("Something went wrong with requesting permission!");
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Set this to false to show we are not in another Activity
        PelradexSDK.getInstance(this).isShowingChildActivity = false;

        // A newer instance may already have replaced the static reference, so it is cleared only
        // if it still points here.
        if (activity == this) {

            activity = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward the result to the SDK
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Finishing right after forwarding closes this host activity once the dialog returns.
        this.finish();
    }
}
