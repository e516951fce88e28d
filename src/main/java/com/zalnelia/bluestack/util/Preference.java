/*
 * Holds a user's ad-targeting settings and turns them into two request forms: a JSON object
 * through getJson and a plain map through toMap. Callers fill it through the setters. setLocation
 * stores a location only when the check for the chosen consent flag passes, reading IAB TCF values
 * through UtilsCmp. getJson drops age, gender and location when the privacy settings say data is
 * restricted, yet always attaches the consent block built by getJsonConsent. toMap instead gates
 * age and gender on a UtilsCmp TCF-only flag and appends the caller's package name to the keyword.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.location.Location;

import com.zalnelia.bluestack.DependencyProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Preference {
    /**
     * Corner codes for setAdChoicePosition; the setter accepts any int, and the field starts at 0,
     * which matches none of them.
     */
    public static final int TOP_LEFT = 1;
    public static final int BOTTOM_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;
    public static final int TOP_RIGHT = 4;

    private int mAdChoicePosition;
    /**
     * -1 marks age as unset; getJson skips it, while toMap passes -1 through unchanged.
     */
    private int mAge = -1;
    /**
     * Last flag given to setLocation, stored even when no location is kept.
     */
    private int mConsentFlag = 0;
    private String mContentUrl;
    private String mKeyword = null;
    private Gender mGender = Gender.GenderUnknown;
    private Location mLocation;
    private String mLanguage;

    /**
     * Appends the package name after any keyword, each followed by ";", e.g. "sport,news" and
     * "com.app" give "sport,news;com.app;", while a null or empty keyword gives "com.app;".
     */
    private String buildKeyword(String packageName) {
        if (mKeyword == null || mKeyword.isEmpty()) {
            return packageName + ";";
        }
        return mKeyword + ";" + packageName + ";";
    }

    private void checkConsent(Context context, Location mLocation) {

        // All four UtilsCmp strings must be non-null before any is read, so a missing value leaves
        // the location unset rather than throwing.
        if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context) != null && UtilsCmp.getIABTCFPurposeConsents(context) != null && UtilsCmp.getPublisherRestrictions1(context) != null && UtilsCmp.getPublisherRestrictions2(context) != null) {
            // Special feature opt-ins must begin with "11", while the other three only need a "1"
            // anywhere, e.g. purpose consents "0010" passes; on failure mLocation keeps whatever
            // it held before.
            if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context).startsWith("11") && UtilsCmp.getIABTCFPurposeConsents(context).contains("1") && UtilsCmp.getPublisherRestrictions1(context).contains("1") && UtilsCmp.getPublisherRestrictions2(context).contains("1")) {
                this.mLocation = mLocation;
            }
        }

    }

    /**
     * Same check as checkConsent but without the two publisher restriction strings.
     */
    private void checkConsentIAB(Context context, Location mLocation) {

        if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context) != null && UtilsCmp.getIABTCFPurposeConsents(context) != null) {
            if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context).startsWith("11") && UtilsCmp.getIABTCFPurposeConsents(context).contains("1")) {
                this.mLocation = mLocation;
            }
        }

    }

    /**
     * Copies each stored TCF string into a JSON object under its IABTCF_ key and skips nulls; each
     * getter is called twice, once to test and once to read.
     */
    private JSONObject getJsonConsent(Context context) {

        JSONObject jsonConsent = new JSONObject();

        try {

            if (UtilsCmp.getConsentStringTCF(context) != null)
                jsonConsent.put("IABTCF_TCString", UtilsCmp.getConsentStringTCF(context));

            if (UtilsCmp.getIABTCFVendorConsents(context) != null)
                jsonConsent.put("IABTCF_VendorConsents", UtilsCmp.getIABTCFVendorConsents(context));

            if (UtilsCmp.getIABTCFVendorLegitimateInterests(context) != null)
                jsonConsent.put("IABTCF_VendorLegitimateInterests", UtilsCmp.getIABTCFVendorLegitimateInterests(context));

            if (UtilsCmp.getIABTCFPurposeConsents(context) != null)
                jsonConsent.put("IABTCF_PurposeConsents", UtilsCmp.getIABTCFPurposeConsents(context));

            if (UtilsCmp.getIABTCFPurposeLegitimateInterests(context) != null)
                jsonConsent.put("IABTCF_PurposeLegitimateInterests", UtilsCmp.getIABTCFPurposeLegitimateInterests(context));

            if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context) != null)
                jsonConsent.put("IABTCF_SpecialFeaturesOptIns", UtilsCmp.getIABTCFSpecialFeaturesOptIns(context));

            if (UtilsCmp.getIABTCFPublisherConsent(context) != null)
                jsonConsent.put("IABTCF_PublisherConsent", UtilsCmp.getIABTCFPublisherConsent(context));

            if (UtilsCmp.getIABTCFPublisherLegitimateInterests(context) != null)
                jsonConsent.put("IABTCF_PublisherLegitimateInterests", UtilsCmp.getIABTCFPublisherLegitimateInterests(context));

            if (UtilsCmp.getIABTCFPublisherCustomPurposesConsents(context) != null)
                jsonConsent.put("IABTCF_PublisherCustomPurposesConsents", UtilsCmp.getIABTCFPublisherCustomPurposesConsents(context));

            if (UtilsCmp.getIABTCFPublisherCustomPurposesLegitimateInterests(context) != null)
                jsonConsent.put("IABTCF_PublisherCustomPurposesLegitimateInterests", UtilsCmp.getIABTCFPublisherCustomPurposesLegitimateInterests(context));

            if (UtilsCmp.getIABTCFPublisherCC(context) != null)
                jsonConsent.put("IABTCF_PublisherCC", UtilsCmp.getIABTCFPublisherCC(context));

            if (UtilsCmp.getPublisherRestrictions1(context) != null)
                jsonConsent.put("IABTCF_PublisherRestrictions1", UtilsCmp.getPublisherRestrictions1(context));

            if (UtilsCmp.getPublisherRestrictions2(context) != null)
                jsonConsent.put("IABTCF_PublisherRestrictions2", UtilsCmp.getPublisherRestrictions2(context));

            // These six values are put without a null check; a JSONException here or above is
            // swallowed, returning whatever keys were already added.
            jsonConsent.put("IABTCF_gdprApplies", UtilsCmp.getIABTCFgdprApplies(context));
            jsonConsent.put("IABTCF_CmpSdkID", UtilsCmp.getIABTCFCmpSdkID(context));
            jsonConsent.put("IABTCF_CmpSdkVersion", UtilsCmp.getIABTCFCmpSdkVersion(context));
            jsonConsent.put("IABTCF_PolicyVersion", UtilsCmp.getIABTCFPolicyVersion(context));
            jsonConsent.put("IABTCF_PurposeOneTreatment", UtilsCmp.getIABTCFPurposeOneTreatment(context));
            jsonConsent.put("IABTCF_UseNonStandardStacks", UtilsCmp.getIABTCFUseNonStandardStacks(context));

        } catch (JSONException ignored) {
        }

        return jsonConsent;

    }

    public int getAdChoicePosition() {
        return mAdChoicePosition;
    }

    public int getAge() {
        return mAge;
    }

    public int getConsentFlag() {
        return mConsentFlag;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public Gender getGender() {
        return mGender;
    }

    public JSONObject getJson(Context context) {
        JSONObject result = new JSONObject();
        try {
            // Age is sent as a string, and only when set and data is not restricted.
            if (mAge != -1 && !DependencyProvider.INSTANCE.getPrivacySettings().shouldRestrictData()) {
                result.put("age", String.valueOf(mAge));
            }
            // JSONObject.put with a null value removes the key, so an unset language or keyword is
            // simply absent.
            result.put("language", mLanguage);
            result.put("keyword", mKeyword);
            if (!DependencyProvider.INSTANCE.getPrivacySettings().shouldRestrictData()) {
                // Any gender other than male or female, including the default, is sent as "U".
                switch (mGender) {
                    case GenderMale:
                        result.put("gender", "M");
                        break;
                    case GenderFemale:
                        result.put("gender", "F");
                        break;
                    case GenderUnknown:
                    default:
                        result.put("gender", "U");
                        break;
                }
            }
            // Set the location.

            if (mLocation != null && !DependencyProvider.INSTANCE.getPrivacySettings().shouldRestrictData()) {
                JSONObject location = new JSONObject();
                location.put("lat", mLocation.getLatitude());
                location.put("lon", mLocation.getLongitude());
                result.put("location", location);
            }

            // Consent data is added even when data is restricted.
            result.put("consent", getJsonConsent(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setAdChoicePosition(int adChoicePosition) {
        mAdChoicePosition = adChoicePosition;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    /**
     * Null is ignored and keeps the prior keyword; only space characters are stripped, e.g. "sport
     * news" becomes "sportnews".
     */
    public void setKeyword(String keyword) {
        if (keyword != null) {
            mKeyword = keyword.replaceAll(" ", "");
        }
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setLocation(Location location, int consentFlag, Context context) {

        // The flag is saved before the branch so toMap reports it whatever the consent check
        // decides.
        this.mConsentFlag = consentFlag;

        // 1: keep the location unchecked, 2: require IAB consent,
        // 3: require IAB consent and publisher restrictions; any other flag keeps no location.
        switch (consentFlag) {
            case 1: {
                try {
                    mLocation = location;
                } catch (Exception ignored) {
                }
                break;
            }

            case 2: {
                try {
                    // Exceptions from the UtilsCmp reads are swallowed, which leaves any earlier
                    // location in place.
                    checkConsentIAB(context, location);
                } catch (Exception ignored) {
                }
                break;
            }

            case 3: {
                try {
                    checkConsent(context, location);
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }

    /**
     * keyword here is a package name passed to buildKeyword; optional values are added only when
     * non-null, so a missing key means unset.
     */
    public Map<String, Object> toMap(Context context, String keyword) {

        Map<String, Object> adSettings = new HashMap<>();

        adSettings.put("adChoicePosition", mAdChoicePosition);
        adSettings.put("consentFlag", mConsentFlag);
        adSettings.put("keyword", buildKeyword(keyword));

        Location location = mLocation;
        if (location != null) {
            adSettings.put("location", location);
        }

        String language = mLanguage;
        if (language != null) {
            adSettings.put("language", language);
        }

        String contentUrl = mContentUrl;
        if (contentUrl != null) {
            adSettings.put("contentUrl", contentUrl);
        }

        // Age and gender are withheld when UtilsCmp reports TCF-only decoding; otherwise age goes
        // in even at -1.
        if (!UtilsCmp.getDecodeConsentStringTCFOnly(context)) {
            adSettings.put("age", mAge);
            Gender gender = mGender;
            if (gender != null) {
                adSettings.put("gender", gender);
            }
        }

        return adSettings;
    }
}
