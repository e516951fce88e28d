package io.pelradex.sdk.utils.dialog;

import android.app.AlertDialog;

import io.pelradex.sdk.utils.dialog.internal.DialogAction;

/**
 * A dialog on screen, handed to the button callbacks so they can close it.
 */
public class MaterialDialog {
    private final AlertDialog dialog;

    MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }
}
