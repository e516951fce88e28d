/*
 * Robolectric tests of AdResponseParser. They check the order of mediation and direct ads, the
 * conversion from seconds to milliseconds and when noAdUrl survives. They also check the splitting
 * of comma-separated impression URLs and that malformed JSON raises InvalidAdResponseException.
 * Every parse shares one interstitial MediationRequest built from the test application's context.
 */
package ad.parser

import ad.response.AdEnvironment
import ad.response.AdFormat
import app.device.AppUtil
import app.device.DeviceInfo
import app.device.DisplaySdkInfo
import exception.InvalidAdResponseException
import identity.Identity
import library.LibraryInfo
import logging.MediationRequest
import network.NetworkInfoProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.SasSdk

/**
 * Robolectric supplies the application context the request callback is built from.
 */
@RunWith(RobolectricTestRunner::class)
class AdResponseParserTest {

    private val context = RuntimeEnvironment.getApplication()
    private val callback = MediationRequest(
        AdFormat.INTERSTITIAL,
        AdEnvironment(LibraryInfo, DisplaySdkInfo.getInstance(), DeviceInfo, Identity(context, null), AppUtil.getSharedInstance(context),
            NetworkInfoProvider.NetworkType.current()),
        SasSdk,
    )

    @Test
    fun mediationAdsComeFirstAndTheNoAdUrlStaysOnlyWithoutADirectAd() {
        val mediation = """"mediationAds":[{"androidAdapterClassName":"a.Mediated","formatType":1,"insertionId":"7","sdkId":3}]"""
        val both = AdResponseParser().parse(
            """{"noAdUrl":"http://n.test/x",$mediation,"ad":{"androidAdapterClassName":"a.Direct","formatType":1,"html":"<b>x</b>","closeAppearanceDelay":3,"duration":5}}""",
            callback, false,
        )
        // Mediation ads come before the direct ad.
        assertEquals(listOf("a.Mediated", "a.Direct"), both.ads.map { it.adapterClassName })
        assertEquals(3, both.ads[0].mediationSdkId)
        // closeAppearanceDelay 3 and duration 5 in the JSON come back as 3000 and 5000, so seconds
        // are read and milliseconds stored.
        assertEquals(3000, both.ads[1].closeButtonAppearanceDelay)
        assertEquals(5000, both.ads[1].interstitialDuration)
        // With a direct ad present, noAdUrl is dropped.
        assertNull(both.noAdUrl)

        // This ad object carries only formatType, so no direct ad is made and noAdUrl stays.
        val mediationOnly = AdResponseParser().parse("""{"noAdUrl":"http://n.test/x",$mediation,"ad":{"formatType":1}}""", callback, false)
        assertEquals(listOf("a.Mediated"), mediationOnly.ads.map { it.adapterClassName })
        assertEquals("http://n.test/x", mediationOnly.noAdUrl)
    }

    @Test
    fun impressionUrlsAreSplitAtEachUrl() {
        // A comma splits only before a part that starts a new URL, so 1,2 stays inside the first
        // URL. Spaces are trimmed and the trailing comma adds nothing.
        val urls = AdResponseParser().parseImpressionUrls(JSONObject("""{"impUrls":"http://a.test/1?x=1,2 , https://b.test/2,"}"""))
        assertEquals(listOf("http://a.test/1?x=1,2", "https://b.test/2"), urls)
        // The same holds for the last URL: its own comma stays in it.
        val lastWithComma = AdResponseParser().parseImpressionUrls(JSONObject("""{"impUrls":"http://a.test/1, https://b.test/2?x=1,2"}"""))
        assertEquals(listOf("http://a.test/1", "https://b.test/2?x=1,2"), lastWithComma)
    }

    /**
     * Malformed JSON must surface as InvalidAdResponseException rather than as a JSON error.
     */
    @Test(expected = InvalidAdResponseException::class)
    fun aMalformedAnswerIsAnInvalidResponse() {
        AdResponseParser().parse("{not json", callback, false)
    }
}
