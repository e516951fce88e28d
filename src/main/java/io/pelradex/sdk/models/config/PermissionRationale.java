package io.pelradex.sdk.models.config;

/**
 * This is a helper class for deserializing a server configuration JSON into an object
 */
public class PermissionRationale {
    public String locale;
    public String rationale;
    public String denyRationale;
}
