/*
 * Static bidding helpers: copy a Preference while leaving out consent-dependent fields, append a
 * bid price to its keyword, and count the bidding partners that are both present and active.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;

import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.UtilsCmp;

public class BiddingHelper {

    /**
     * Always returns a new Preference; a null input gives an empty one.
     */
    public static Preference preferenceNewCopy(Preference preference, Context context) {
        Preference preferenceNew = new Preference();

        if (preference != null) {
            preferenceNew.setKeyword(preference.getKeyword());
            preferenceNew.setAdChoicePosition(preference.getAdChoicePosition());
            // Age and gender are copied only when getDecodeConsentStringTCFOnly returns false.
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(context)) {
                preferenceNew.setAge(preference.getAge());
                preferenceNew.setGender(preference.getGender());
            }
            preferenceNew.setContentUrl(preference.getContentUrl());
            preferenceNew.setLanguage(preference.getLanguage());
            // Location goes through its setter with the source consent flag and context rather
            // than being copied directly.
            preferenceNew.setLocation(preference.getLocation(), preference.getConsentFlag(), context);
        }
        return preferenceNew;
    }

    public static Preference preferenceCopy(Preference preference, Context context, String bidPrice) {
        Preference preference1 = preferenceNewCopy(preference, context);
        if (preference1.getKeyword() != null) {
            // Keyword "a=1;" with bidPrice "p" gives "a=1;p", "a=1" also gives "a=1;p", a null
            // keyword gives "p", and an empty bidPrice leaves the keyword unchanged.
            if (preference1.getKeyword().endsWith(";") && !bidPrice.isEmpty()) {
                preference1.setKeyword(preference1.getKeyword() + bidPrice);
            }else if (!bidPrice.isEmpty()) {
                preference1.setKeyword(preference1.getKeyword() + ";" + bidPrice);
            }
        } else if (!bidPrice.isEmpty()) {
            preference1.setKeyword(bidPrice);
        }
        return preference1;
    }

    public static int getResponsePartnersBidders(Object bidPrice, Object criteoPrice, BiddingHBAmazon amazonAPS, BiddingHBFBANB biddingHBFBANB, boolean isStackActiveStack, boolean isStackActiveCriteo, boolean isStackActiveAmazon, boolean isStackActiveFBANB) {
        // Counts each partner whose price or instance is non-null and whose flag is set, giving 0
        // to 4; for example, an active bid price and an active Amazon instance give 2.
        int partners = 0;
        if (bidPrice != null && isStackActiveStack) {
            partners = 1;
        }

        if (criteoPrice != null && isStackActiveCriteo) {
            partners++;
        }

        if (amazonAPS != null && isStackActiveAmazon) {
            partners++;
        }

        if (biddingHBFBANB != null && isStackActiveFBANB) {
            partners++;
        }
        return partners;
    }
}
