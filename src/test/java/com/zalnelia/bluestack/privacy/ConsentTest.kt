/*
 * Builds TC strings bit by bit with tcString, then checks how the SDK decodes them and what its
 * requests leave out. The first test parses built strings directly and through the IABTCF_TCString
 * preference. The second sets the IABTCF_ preferences, sends tracking events through the
 * dispatcher server, and reads the advertising id and the targeting back from the posted requests.
 * Age restriction is reset after each test.
 */
package com.zalnelia.bluestack.privacy

import android.preference.PreferenceManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.util.AdRequest2
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.Gender
import com.zalnelia.bluestack.util.TrackingEventSender
import com.zalnelia.bluestack.util.UtilsCmp
import dispatcherstub.DispatcherServer
import org.json.JSONObject
import com.zalnelia.bluestack.awaitTrackingTasks
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tcf.TcfConsent
import java.util.Base64

/** A TC string's core segment with the given consents, vendors as a bit field or as a range list. */
internal fun tcString(purposes: Set<Int>, vendors: Set<Int>, rangeEncoded: Boolean = false): String {
    // The bits are kept as characters '0' and '1' until the end.
    val bits = StringBuilder()
    // Appends value as length bits, most significant first. Positions 31 and up are written as 0,
    // because shr on an Int uses only the low five bits of its count; this keeps a 146-bit field
    // of zeros all zeros. Example: put(5, 4) appends 0101.
    fun put(value: Int, length: Int) = repeat(length) { bits.append(if (length - it - 1 < 31 && (value shr (length - it - 1)) and 1 == 1) '1' else '0') }
    // A six-bit field holding 2, followed by 146 zero bits up to the purpose consents.
    put(2, 6)
    put(0, 146)
    // Purpose n is bit n of the 24: purposes {1, 3} give 101 followed by 21 zeros.
    for (purpose in 1..24) put(if (purpose in purposes) 1 else 0, 1)
    // 37 zero bits between the purposes and the vendor section.
    put(0, 37)
    // With no vendors the maximum is 0, so the bit field that follows is empty.
    val maxVendor = vendors.maxOrNull() ?: 0
    put(maxVendor, 16)
    // Range list: a 1 flag and a 12-bit count, then for each vendor a 0 bit marking a single id
    // and the id in 16 bits. Vendors {2, 7} give a count of 2 and the entries 0 with 2, and 0 with
    // 7.
    if (rangeEncoded) {
        put(1, 1)
        put(vendors.size, 12)
        vendors.forEach { put(0, 1); put(it, 16) }
    } else {
        // Bit field: a 0 flag, then one bit per vendor from 1 to the maximum. Vendors {2, 7} give
        // 0100001.
        put(0, 1)
        for (vendor in 1..maxVendor) put(if (vendor in vendors) 1 else 0, 1)
    }
    // Pads with zeros to whole bytes before encoding.
    while (bits.length % 8 != 0) bits.append('0')
    // Every eight characters become one byte, with values over 127 wrapping to negative bytes. The
    // bytes go out as URL-safe Base64 without padding.
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray())
}

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val cmp get() = PreferenceManager.getDefaultSharedPreferences(context)

    @After
    fun lift() {
        awaitTrackingTasks()
        // Age restriction is held by DependencyProvider beyond this instance, so it is turned off
        // again for the tests that follow.
        DependencyProvider.privacySettings.setAgeRestricted(false, context)
    }

    @Test
    fun aTcStringInThePreferencesIsDecodedForTheConsentTheRequestsRead() {
        // Both forms of vendor encoding must decode to the same set.
        val consent = TcfConsent.parse(tcString(setOf(1, 3), setOf(2, 7)))
        assertEquals(setOf(1, 3), consent.purposesConsent)
        assertEquals(setOf(2, 7), consent.vendorConsent)
        assertEquals(setOf(2, 7), TcfConsent.parse(tcString(setOf(1), setOf(2, 7), rangeEncoded = true)).vendorConsent)

        // true means no tracking consent: then no advertising id goes out.
        assertTrue(UtilsCmp.getDecodeConsentStringTCFTrack(context))
        // Purpose 1 together with a vendor consent counts as tracking consent.
        cmp.edit().putString("IABTCF_TCString", tcString(setOf(1), setOf(2))).commit()
        assertFalse(UtilsCmp.getDecodeConsentStringTCFTrack(context))
        // A string with no purposes and no vendors is read as no consent.
        cmp.edit().putString("IABTCF_TCString", tcString(emptySet(), emptySet())).commit()
        assertTrue(UtilsCmp.getDecodeConsentStringTCFTrack(context))
        // A string that does not decode falls back to no consent rather than throwing.
        cmp.edit().putString("IABTCF_TCString", "not a consent string").commit()
        assertTrue(UtilsCmp.getDecodeConsentStringTCFTrack(context))
    }

    @Test
    fun withConsentWithheldTheRestrictedParametersAndTheAdvertisingIdAreLeftOut() {
        // The app id that the events' path /event/1234 carries.
        AdSharedPreferences(context).setAppId("1234")
        // gdprApplies 1 makes the purpose consent string count; each character of 1111 grants one
        // of purposes one to four.
        cmp.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "1111")
            .putString("IABTCF_TCString", tcString(setOf(1, 2, 3, 4), setOf(10))).commit()
        // The device's advertising id, read before the consents change, to compare with what the
        // requests carry.
        val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).id
        // Without purpose one (storage and access) no advertising id is read, whatever the others.
        cmp.edit().putString("IABTCF_PurposeConsents", "0111").commit()
        // No id shows as an empty string, not null.
        assertEquals("", DependencyProvider.advertisingIdProvider.getAdvertisingId(context))
        // Restored so that the granted request below can carry the id.
        cmp.edit().putString("IABTCF_PurposeConsents", "1111").commit()
        DispatcherServer.start().use { server ->
            server.eventsInterval = 0
            fun send(placementId: String): DispatcherServer.Request {
                // Targeting with age 30 and a male gender, which the granted request carries as
                // age 30 and gender M.
                val preference = RequestOptions(context, 0, 30, 0, null, null, null, null, Gender.GenderMale).toPreference()
                TrackingEventSender.getInstance().startDelivery(AdRequest2(context, placementId, "createBanner", 1, 0, preference), context)
                // Waits up to 5000 for the POST to /event/1234 keyed by the placement's last
                // segment, e.g. consentGranted, so each call gets its own request.
                return server.await("POST", "/event/1234", placementId.substringAfterLast("/"), 5000)
            }

            val granted = send("/1234/consentGranted")
            assertEquals(advertisingId, granted.header("android-id"))
            val grantedBody = JSONObject(granted.body())
            assertEquals(advertisingId, grantedBody.getString("deviceId"))
            val grantedPreferences = grantedBody.getJSONArray("event").getJSONObject(0).getJSONObject("preferences")
            assertEquals("30", grantedPreferences.getString("age"))
            assertEquals("M", grantedPreferences.getString("gender"))

            // The withheld case comes from age restriction alone; the purpose consents stay at
            // 1111.
            DependencyProvider.privacySettings.setAgeRestricted(true, context)
            val withheld = send("/1234/consentWithheld")
            // No android-id header and an empty deviceId: the advertising id is dropped in both
            // places.
            assertNull(withheld.header("android-id"))
            val withheldBody = JSONObject(withheld.body())
            assertEquals("", withheldBody.getString("deviceId"))
            val withheldPreferences = withheldBody.getJSONArray("event").getJSONObject(0).getJSONObject("preferences")
            // Age and gender are left out of the preferences rather than sent empty.
            assertFalse(withheldPreferences.has("age"))
            assertFalse(withheldPreferences.has("gender"))
        }
    }
}
