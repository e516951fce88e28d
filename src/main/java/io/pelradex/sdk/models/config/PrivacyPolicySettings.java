/*
 * Plain public text fields, with the partner list as the only structured part.
 */
package io.pelradex.sdk.models.config;

import java.util.ArrayList;

/**
 * The texts of the privacy settings screen, from the server configuration.
 */
public class PrivacyPolicySettings {
    public String title;
    public String personalisedContent;
    public String personalisedAds;
    public String rememberSettings;
    public String understandHow;
    public String socialMedia;
    public String description;
    public String learnMore;
    public String learnMoreUrl;
    public String privacyPolicy;
    public String privacyPolicyUrl;
    public String save;
    /**
     * The list starts empty rather than null, so a fresh instance can be iterated without a null
     * check.
     */
    public ArrayList<PrivacyPolicyPartner> partners = new ArrayList<>();
}
