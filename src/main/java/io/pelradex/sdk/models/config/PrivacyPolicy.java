package io.pelradex.sdk.models.config;

/**
 * The privacy policy texts of one locale, from the server configuration.
 */
public class PrivacyPolicy {
    public String locale;
    public Info info;
    public Main main;
    public PrivacyPolicySettings settings;

    public static class Info {
        public String description;
        public String ok;
    }

    public static class Main {
        public String description;
        public String accept;
        public String acceptAll;
        public String settings;
    }
}
