package io.pelradex.sdk.models.config;

/**
 * This is a helper class for deserializing a server configuration JSON into an object
 */
public class AgeGate {
    public String locale;
    public String title;
    public String message;
    public String button;
}
