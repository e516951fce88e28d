package io.pelradex.sdk.models.config;

/**
 * This is a helper class for deserializing a server configuration JSON into an object
 */
public class PermissionDialogSettings {
    public String locale;
    public String settings;
    public String askAgain;
}
