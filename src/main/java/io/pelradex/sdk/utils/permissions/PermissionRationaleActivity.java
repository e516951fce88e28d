/*
 * Shows a permission rationale dialog whose title, message and optional buttons come from the
 * launching intent's extras. onCreate stores this instance in the static field and builds the
 * dialog. OK finishes the activity, Settings opens the system details screen for the SDK's
 * application package, and Ask Again requests the dangerous permissions again through
 * PermissionUtil. Permission results are forwarded to the SDK singleton before the activity
 * closes. onDestroy clears the static reference and the SDK's child-activity flag.
 */
package io.pelradex.sdk.utils.permissions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;

public class PermissionRationaleActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so the button callbacks check it for null before
     * using it.
     */
    public static Activity activity;

    //=======================================================
    //= INTERNAL: Custom Dialog
    //=======================================================


    /**
     * Function used to create and configure the custom dialog
     *
     * @param pTitle    String
     * @param pMessage  String
     * @param pSettings boolean
     * @param pAgain    boolean
     */
    private void createDialog(String pTitle, String pMessage, boolean pSettings, boolean pAgain) {
        // getIdentifier returns 0 when the host app defines no drawable with this name, and the
        // next step then falls back to the header bundled with the SDK.
        int header_resource = getResources().getIdentifier("permission_deny_header_custom", "drawable", this.getPackageName());
        MaterialStyledDialog.Builder builder;

        header_resource = header_resource == 0 ? R.drawable.permission_deny_header : header_resource;

        builder = new MaterialStyledDialog.Builder(this)
            .setTitle(pTitle)
            .setDescription(pMessage)
            .setHeaderDrawable(header_resource)
            .withDialogAnimation(true)
            .setPositiveText(android.R.string.ok)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if(activity != null)
                        activity.finish();
                    dialog.dismiss();
                }
            });

        if(pSettings){
            // An empty PermissionUtil.settings value means the English default label is used; any
            // other value replaces it.
            builder = builder.setNegativeText(PermissionUtil.settings.equals("") ? "Settings" : PermissionUtil.settings)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (activity != null) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The NEW_TASK flag starts the settings screen in its own task,
                            // outside this activity's task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Builds a package:<name> URI so the settings screen opens on the
                            // SDK's application rather than on this activity's package.
                            Uri uri = Uri.fromParts("package", PelradexSDK.getInstance(activity).getApplicationPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }
                    }
                });
        }

        if(pAgain){
            // As with the settings label, an empty askAgain string falls back to the default text.
            builder = builder.setNeutralText(PermissionUtil.askAgain.equals("") ? "Ask Again" : PermissionUtil.askAgain)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            requestPermissions();
                            dialog.dismiss();
                        }
                    });
        }

        builder.show();
    }


    //=======================================================
    //= INTERNAL: Functions
    //=======================================================


    /**
     * Function used to request permissions
     */
    private void requestPermissions() {
        // Passes the static reference, which points to this same instance while the activity is
        // alive.
        PermissionUtil.requestAllDangerousPermissions(activity, false, false, false);
    }


    //=======================================================
    //= OVERRIDE: Lifecycle
    //=======================================================


    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        activity = this;
        Bundle extras = getIntent().getExtras();

        // With no extras, no dialog is created and the activity stays open with nothing shown.
        if(extras != null)
            createDialog(extras.getString("dialogTitle"), extras.getString("dialogMessage"), extras.getBoolean("dialogWithSettings"), extras.getBoolean("dialogWithAskAgain"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field keeps it from holding a destroyed activity and makes later
        // button callbacks do nothing.
        activity = null;
        PelradexSDK.getInstance(this).isShowingChildActivity = false;
    }


    //=======================================================
    //= OVERRIDE: Permissions Result
    //=======================================================


    @Override
    public void onRequestPermissionsResult(int pRequestCode, String[] pPermissions, int[] pGrantResults) {
        super.onRequestPermissionsResult(pRequestCode, pPermissions, pGrantResults);

        // The SDK receives every result, granted or denied, and then this screen finishes whatever
        // the outcome.
        PelradexSDK.getInstance(this).onRequestPermissionsResult(pRequestCode, pPermissions, pGrantResults);
        this.finish();
    }
}
