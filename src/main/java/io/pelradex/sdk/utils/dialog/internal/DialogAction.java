package io.pelradex.sdk.utils.dialog.internal;

/**
 * The button of a dialog that was pressed.
 */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
