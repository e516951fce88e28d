/*
 * Tracks IAB consent data kept in the app's default shared preferences and keeps the inherited
 * state in step with it. The constructor picks the vendor id, registers itself as a preference
 * listener, reads the policy version and does a first read of the consent string and the ad id
 * permission. Later edits to the watched keys rerun only the affected read. The policy version
 * decides which key set is read: version 2 uses the IABTCF_ keys, and any other value uses the
 * IABConsent_ keys. destroy unregisters the listener.
 */
package tv.sync.syncdisplay.iab

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.preference.PreferenceManager
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.service.sync.settings.Settings

class IABConsentImpl(context: Context, accessor: DataAccessor?) : AbstractIABConsent(), OnSharedPreferenceChangeListener {
    private val preference: SharedPreferences
    private var accessor: DataAccessor?
    private val vendorId: Int

    init {
        // Falls back to the default vendor when there is no accessor or no settings.
        var vendorId = IABCONSENT_DEFAULT_VENDOR

        var settings: Settings? = null
        if (accessor != null) {
            settings = accessor.settings
        }

        if (settings != null) {
            vendorId = settings.sdkVendorId()
        }

        this.vendorId = vendorId
        this.accessor = accessor

        preference = PreferenceManager.getDefaultSharedPreferences(context)
        preference.registerOnSharedPreferenceChangeListener(this)

        // The version must be read before the two update calls, because the keys they read depend
        // on it.
        setIabVersion(preference.getInt(IABTCF_POLICY_VERSION, 1))

        updateConsentString()
        updateIdfaPermission()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key != null) {
            when (key) {
                // A version change switches every key, so both values are read again.
                IABTCF_POLICY_VERSION -> {
                    setIabVersion(preference.getInt(IABTCF_POLICY_VERSION, 1))
                    updateConsentString()
                    updateIdfaPermission()
                }
                IABCONSENT_CONSENT_STRING, IABTCF_TC_STRING -> updateConsentString()
                // Keys of both versions trigger a read, but the read only uses the key for the
                // current version.
                IABTCF_PURPOSE_CONSENTS, IABCONSENT_PARSED_PURPOSED_CONSENTS, IABCONSENT_PARSED_VENDOR_CONSENTS, IABTCF_VENDOR_CONSENTS -> updateIdfaPermission()
            }
        }
    }

    private fun updateConsentString() {
        // A missing key yields the empty string, which is stored and sent to observers like any
        // other value.
        val consentString = preference.getString(consentKey, "")
        setConsent(consentString)
        notifyConsentString(consentString)
    }

    // TCF v2 stores its data under the IABTCF_ keys, v1 under the IABConsent_ keys
    private val consentKey: String
        get() = if (getIabVersion() == 2) IABTCF_TC_STRING else IABCONSENT_CONSENT_STRING

    private fun updateIdfaPermission() {
        val purposeConsents = preference.getString(purposeConsentsKey, "")
        val vendorConsents = preference.getString(vendorConsentsKey, "")

        val allowedByPurpose = allowedByPurpose(purposeConsents)
        val allowedByVendor = allowedByVendor(vendorConsents)

        // Both bits must be set. For example, the purpose string "1011" gives true for purpose 1,
        // but a vendor string shorter than vendorId gives false, so the result is false.
        val idfaAllowed = allowedByPurpose && allowedByVendor
        setIdfaAllowed(idfaAllowed)
        notifyIdfaAllowed(idfaAllowed)
    }

    private fun allowedByPurpose(purposeConsents: String?): Boolean {
        return IABHelper.getConsentStatus(purposeConsents, IDFA_PURPOSE_ID)
    }

    private fun allowedByVendor(vendorConsents: String?): Boolean {
        return IABHelper.getConsentStatus(vendorConsents, vendorId)
    }

    private val purposeConsentsKey: String
        get() = if (getIabVersion() == 2) IABTCF_PURPOSE_CONSENTS else IABCONSENT_PARSED_PURPOSED_CONSENTS

    private val vendorConsentsKey: String
        get() = if (getIabVersion() == 2) IABTCF_VENDOR_CONSENTS else IABCONSENT_PARSED_VENDOR_CONSENTS

    override fun destroy() {
        preference.unregisterOnSharedPreferenceChangeListener(this)
    }

    companion object {
        const val IDFA_PURPOSE_ID = 1
        private const val IABCONSENT_DEFAULT_VENDOR = 198

        const val IABTCF_POLICY_VERSION = "IABTCF_PolicyVersion"

        const val IABCONSENT_CONSENT_STRING = "IABConsent_ConsentString"
        const val IABTCF_TC_STRING = "IABTCF_TCString"

        const val IABCONSENT_PARSED_PURPOSED_CONSENTS = "IABConsent_ParsedPurposeConsents"
        const val IABTCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"

        const val IABCONSENT_PARSED_VENDOR_CONSENTS = "IABConsent_ParsedVendorConsents"
        const val IABTCF_VENDOR_CONSENTS = "IABTCF_VendorConsents"
    }
}
