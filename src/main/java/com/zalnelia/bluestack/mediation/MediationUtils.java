/*
 * Static helpers shared by the mediation code: counting active bid sources and making adjusted
 * copies of a Preference, so the caller's original object is never modified.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;

import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.UtilsCmp;

public class MediationUtils {

    /**
     * Adds one for each source that is both present and enabled, so the result ranges from 0 to 4.
     * For example, a non-null Amazon loader with amazonEnabled and nothing else gives 1.
     */
    public static int countSignals(Object interstitial, Object bidInterstitial,
                                   AmazonApsLoader amazonBidder, AudienceNetworkLoader audienceNetworkBidder,
                                   boolean isInterstitial, boolean bidInterstitialEnabled,
                                   boolean amazonEnabled, boolean audienceNetworkEnabled) {
        int signal = 0;

        if (interstitial != null && isInterstitial) {
            signal += 1;
        }

        if (bidInterstitial != null && bidInterstitialEnabled) {
            signal += 1;
        }

        if (amazonBidder != null && amazonEnabled) {
            signal += 1;
        }

        if (audienceNetworkBidder != null && audienceNetworkEnabled) {
            signal += 1;
        }

        return signal;
    }

    /**
     * keyword must be non-null. Works on a copy and joins with ";" unless the existing keyword
     * already ends with one: "sport" plus "news" gives "sport;news", and so does "sport;" plus
     * "news". An empty keyword leaves the copy's keyword as it is.
     */
    public static Preference appendKeyword(Preference preference, Context context, String keyword) {
        Preference copyPref = copyPreference(preference, context);

        String currentKeyWord = copyPref.getKeyword();
        if (currentKeyWord != null) {
            if (currentKeyWord.endsWith(";")) {
                if (!keyword.isEmpty()) {
                    copyPref.setKeyword(currentKeyWord + keyword);
                }
            } else {
                if (!keyword.isEmpty()) {
                    copyPref.setKeyword(currentKeyWord + ";" + keyword);
                }
            }
        } else {
            if (!keyword.isEmpty()) {
                copyPref.setKeyword(keyword);
            }
        }
        return copyPref;
    }

    /**
     * A null input yields an empty Preference. Age and gender are copied only when
     * getDecodeConsentStringTCFOnly returns false.
     */
    public static Preference copyPreference(Preference preference, Context context) {
        Preference copyPref = new Preference();
        if (preference != null) {
            copyPref.setKeyword(preference.getKeyword());
            copyPref.setAdChoicePosition(preference.getAdChoicePosition());

            if (!UtilsCmp.getDecodeConsentStringTCFOnly(context)) {
                copyPref.setAge(preference.getAge());
                copyPref.setGender(preference.getGender());
            }
            copyPref.setContentUrl(preference.getContentUrl());
            copyPref.setLanguage(preference.getLanguage());
            copyPref.setLocation(preference.getLocation(), preference.getConsentFlag(), context);
        }
        return copyPref;
    }
}
