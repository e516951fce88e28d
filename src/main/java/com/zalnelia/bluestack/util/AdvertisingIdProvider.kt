/*
 * Returns the device advertising ID only when consent allows it, and an empty string otherwise.
 * Under GDPR, consent comes from the stored TCF data; elsewhere it comes from the SDK privacy
 * settings. In both cases an age-restricted user gets no ID.
 */
package com.zalnelia.bluestack.util

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider

class AdvertisingIdProvider {

    private var advertisingId = ""
    
    private fun isAdTrackingAllowed(): Boolean {
        return DependencyProvider.privacySettings.run {
            !isUserOptOut() && !isAgeRestricted()
        }
    }

    private fun isConsentGranted(context: Context): Boolean {
        return if (UtilsCmp.isGDPRApplies(context)) {
            hasTcfPurposeConsent(context)
        } else {
            // Without GDPR, only the SDK privacy settings decide
            isAdTrackingAllowed()
        }
    }

    private fun hasTcfPurposeConsent(context: Context): Boolean {
        val hasConsentString = UtilsCmp.getConsentStringTCF(context) != null
        // Requires a TCF consent string plus a '1' as the first character (purpose one) in the purpose consents.
        val hasCollectAndUseIdConsentInTcfV2 = hasConsentString &&
            UtilsCmp.getIABTCFPurposeConsents(context)?.startsWith("1") == true

        return hasCollectAndUseIdConsentInTcfV2
                && !DependencyProvider.privacySettings.isAgeRestricted()
    }

    fun getAdvertisingId(context: Context) = if (isConsentGranted(context)) {
        // The ID is fetched once and cached, but consent is rechecked on every call before the
        // cache is returned; an empty fetch result is fetched again on the next call.
        if(advertisingId.isEmpty()) {
            advertisingId = SDKUtils.getAdvertisingId(context)
        }
        advertisingId
    } else ""
}
