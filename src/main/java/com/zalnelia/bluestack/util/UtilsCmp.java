/*
 * Reads IAB TCF consent values stored under IABTCF_ keys in the app's default SharedPreferences.
 * It answers whether GDPR applies and whether the stored consent grants nothing. The string
 * readers return null both for a missing key and for a failed read. The int readers have no try
 * block, so exceptions reach the caller. isGDPRApplies prefers the stored IABTCF_gdprApplies flag
 * and otherwise uses the dispatcher config from DependencyProvider.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

import tcf.TcfConsent;
import tcfparser.TcfConsentParser;

public class UtilsCmp {

    private static final String TAG = "ConsentManager";

    /**
     * Gives the same result as getConsentStringTCF, reading the key twice. Any exception, such as
     * a ClassCastException from a non-string value, gives null.
     */
    public static String getConsentString(Context context) {
        try {
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null) != null) {
                return PreferenceManager
                        .getDefaultSharedPreferences(context).getString("IABTCF_TCString", null);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getConsentStringTCF(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true when context is null, no string is stored, parsing throws or the parser classes
     * are missing, or either consent set is null. It returns false only when the string parses and
     * its vendor or purpose consents are non-empty.
     */
    public static boolean getDecodeConsentStringTCFOnly(Context context) {
        if (context == null) {
            return true;
        }
        try {
            String tcfString = getConsentStringTCF(context);
            if (tcfString != null) {
                TcfConsent tcfConsent = TcfConsent.parse(tcfString);
                if (tcfConsent.getVendorConsent() != null && tcfConsent.getPurposesConsent() != null) {
                    return tcfConsent.getVendorConsent().isEmpty() && tcfConsent.getPurposesConsent().isEmpty();
                }
            }

        } catch (Exception | NoClassDefFoundError e) {
            // Nothing to do
        }
        return true;
    }

    /**
     * Same test through TcfConsentParser.INSTANCE, but it first returns true whenever PerfUtils
     * reports limited ad tracking. A null parse result also gives true. Unlike the method above,
     * it does not catch NoClassDefFoundError.
     */
    public static boolean getDecodeConsentStringTCFTrack(Context context) {
        try {
            String trackMode = PerfUtils.isLimitAdTrackingEnabled() ? "1" : "0";
            if (!trackMode.equals("1") && context != null && getConsentStringTCF(context) != null) {
                TcfConsent tcfConsent = TcfConsentParser.INSTANCE.parse(getConsentStringTCF(context));
                if (tcfConsent != null && tcfConsent.getVendorConsent() != null && tcfConsent.getPurposesConsent() != null) {
                    return tcfConsent.getVendorConsent().isEmpty() && tcfConsent.getPurposesConsent().isEmpty();
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            // Nothing to do
        }
        return true;
    }

    /**
     * Text form of isGDPRApplies: "1" or "0".
     */
    public static String getIABConsentSubjectToGDPR(Context context) {
        if (isGDPRApplies(context)) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Defaults to 0 when absent. A stored value that is not an int throws ClassCastException to
     * the caller.
     */
    public static int getIABTCFCmpSdkID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_CmpSdkID", 0);
    }

    /**
     * The version may be stored as either a long or an int. getLong throws ClassCastException on
     * an int entry, so the value is read again as an int.
     */
    public static long getIABTCFCmpSdkVersion(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong("IABTCF_CmpSdkVersion", 0);
        }catch (ClassCastException e) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_CmpSdkVersion", 0);
        }
    }

    public static int getIABTCFPolicyVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_PolicyVersion", 0);
    }

    public static String getIABTCFPublisherCC(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherCC", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIABTCFPublisherConsent(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherConsent", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIABTCFPublisherCustomPurposesConsents(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherCustomPurposesConsents", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIABTCFPublisherCustomPurposesLegitimateInterests(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherCustomPurposesLegitimateInterests", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIABTCFPublisherLegitimateInterests(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherLegitimateInterests", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIABTCFPurposeConsents(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIABTCFPurposeLegitimateInterests(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeLegitimateInterests", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Defaults to 0 when absent, and has no try block, like the other int readers.
     */
    public static int getIABTCFPurposeOneTreatment(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_PurposeOneTreatment", 0);
    }

    public static String getIABTCFSpecialFeaturesOptIns(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_SpecialFeaturesOptIns", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getIABTCFUseNonStandardStacks(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_UseNonStandardStacks", 0);
    }

    public static String getIABTCFVendorConsents(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_VendorConsents", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIABTCFVendorLegitimateInterests(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_VendorLegitimateInterests", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing key defaults to 1 here. isGDPRApplies instead falls back to the dispatcher config
     * when the key is absent.
     */
    public static int getIABTCFgdprApplies(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 1);
    }

    public static String getPublisherRestrictions1(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherRestrictions1", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPublisherRestrictions2(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PublisherRestrictions2", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When the key is present, only a stored 1 counts as applying. Without the key, the dispatcher
     * config's gdpr must equal 1. Any exception, including a non-int stored value, gives false.
     */
    public static boolean isGDPRApplies(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.contains("IABTCF_gdprApplies")) {
                int tcfFlag = prefs.getInt("IABTCF_gdprApplies", 0);
                DebugLog.d(TAG, "isGDPRApplies: CMP record present; value=" + tcfFlag);
                return tcfFlag == 1;
            } else {
                int dispatcherGdpr = DependencyProvider.INSTANCE.getDispatcherConfig().getGdpr();
                DebugLog.d(TAG, "isGDPRApplies: CMP record absent; dispatcher config gdpr=" + dispatcherGdpr);
                return dispatcherGdpr == 1;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
