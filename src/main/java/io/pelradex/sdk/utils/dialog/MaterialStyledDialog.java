/*
 * The Builder collects a title, a description, a header drawable resource, up to three button
 * labels and their callbacks. show() turns these into a platform AlertDialog wrapped in a
 * MaterialDialog. After the dialog is shown, each button gets a click listener of its own. A press
 * runs the matching callback with the wrapper and its DialogAction, then dismisses the dialog only
 * when autoDismiss is on. A button is added only for a label that was set, so a callback without a
 * label is never called.
 */
package io.pelradex.sdk.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ImageView;

import io.pelradex.sdk.utils.dialog.internal.DialogAction;

/**
 * A dialog with a header picture, a title, a description and up to three buttons. With
 * autoDismiss off, a button leaves the dialog open and its callback decides.
 */
public class MaterialStyledDialog {

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence description;
        /**
         * A value of 0 means no header image is added.
         */
        private int headerDrawable;
        /**
         * Defaults to true, so a press closes the dialog once its callback has run.
         */
        private boolean autoDismiss = true;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private MaterialDialog.SingleButtonCallback onPositive;
        private MaterialDialog.SingleButtonCallback onNegative;
        private MaterialDialog.SingleButtonCallback onNeutral;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setHeaderDrawable(int drawable) {
            this.headerDrawable = drawable;
            return this;
        }

        /**
         * A null argument throws NullPointerException when it is unboxed into the boolean field.
         */
        public Builder autoDismiss(Boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder withDialogAnimation(Boolean animation) {
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /**
         * Resolves a string resource through context.getText, which keeps any styling; an unknown
         * id throws Resources.NotFoundException.
         */
        public Builder setPositiveText(int textRes) {
            return setPositiveText(context.getText(textRes));
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setNeutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public MaterialDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(description);
            if (headerDrawable != 0) {
                ImageView header = new ImageView(context);
                header.setImageResource(headerDrawable);
                // The header image becomes the dialog's custom view, shown together with the title
                // and message.
                builder.setView(header);
            }
            if (positiveText != null) {
                // No AlertDialog listener is given here, because bind installs the real click
                // handling after the dialog is shown.
                builder.setPositiveButton(positiveText, null);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, null);
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, null);
            }
            AlertDialog alertDialog = builder.create();
            MaterialDialog dialog = new MaterialDialog(alertDialog);
            // show() must come before bind: before it, getButton returns null and nothing would be
            // attached. Calling setOnClickListener replaces AlertDialog's own handler, which
            // closes the dialog on every press; that replacement is what lets autoDismiss false
            // keep it open.
            alertDialog.show();
            bind(alertDialog, dialog, DialogInterface.BUTTON_POSITIVE, DialogAction.POSITIVE, onPositive);
            bind(alertDialog, dialog, DialogInterface.BUTTON_NEGATIVE, DialogAction.NEGATIVE, onNegative);
            bind(alertDialog, dialog, DialogInterface.BUTTON_NEUTRAL, DialogAction.NEUTRAL, onNeutral);
            return dialog;
        }

        private void bind(AlertDialog alertDialog, MaterialDialog dialog, int which, DialogAction action, MaterialDialog.SingleButtonCallback callback) {
            Button button = alertDialog.getButton(which);
            // Guards against a button that does not exist; bind then leaves it without a listener.
            if (button == null) {
                return;
            }
            // The callback runs before the dismiss, so with autoDismiss off the callback alone
            // decides whether to call dismiss on the MaterialDialog.
            button.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onClick(dialog, action);
                }
                if (autoDismiss) {
                    dialog.dismiss();
                }
            });
        }
    }
}
