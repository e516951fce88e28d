package com.zalnelia.bluestack.unity

import android.location.Location
import android.os.Looper
import android.util.Log
import com.unity3d.player.UnityPlayerActivity
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.unity.banner.UnityBannerAd
import com.zalnelia.bluestack.unity.interstitial.UnityInterstitialAd
import com.zalnelia.bluestack.unity.interstitial.UnityInterstitialAdListener
import com.zalnelia.bluestack.unity.native_.UnityNativeAd
import com.zalnelia.bluestack.unity.native_.UnityNativeAdListener
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.Gender
import adserverstub.HouseAdServer
import dispatcherstub.DispatcherServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The game's loads through the Unity bridge, against the config stand-in. The placement
 * "/1234/nofill" has no ad on the house network, so each load ends in its failure.
 * The SDK starts once a sandbox and MobileAdsTest starts it first in the shared one: this class
 * gets a sandbox of its own by naming its package for instrumentation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zalnelia.bluestack.unity"])
class UnityAdsTest {
    private lateinit var server: DispatcherServer
    private lateinit var ads: HouseAdServer
    private lateinit var activity: UnityPlayerActivity
    private val heard = mutableListOf<String>()

    private fun waitOnMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Before
    fun startTheSdkInThePlayer() {
        server = DispatcherServer.start()
        ads = HouseAdServer.start()
        val context = RuntimeEnvironment.getApplication()
        MobileAds.initialize(context, "1234")
        waitOnMain { MobileAds.isInitialized() }
        AdSharedPreferences(context).setAppId("1234")
        activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
    }

    @After
    fun stopTheServer() {
        server.close()
        ads.close()
    }

    private fun banner() = UnityBannerAd(activity, BannerListenerRecord(heard))

    @Test
    fun aBannerLoadSendsTheGamesTargetingAndItsFailureReachesTheGame() {
        val where = Location("gps").apply { latitude = 48.85; longitude = 2.35 }
        val options = UnityRequestOptions(activity, 30, Gender.GenderFemale, where, 1, "fr", "racing", "https://game.example/level/3")
        banner().apply { createBannerAd("/1234/nofill", 1, true); load(options.getRequestOptions()) }
        waitOnMain { heard.isNotEmpty() }
        assertEquals(listOf("failed: No fill"), heard)

        val events = JSONObject(server.await("POST", "/v6.1.0/event/1234", "createBanner", 5000).body()).getJSONArray("event")
        val sent = (0 until events.length()).map { events.getJSONObject(it) }.first { it.getString("method") == "createBanner" }
        val targeting = sent.getJSONObject("preferences")
        assertEquals("/1234/nofill", sent.getString("placementId"))
        assertEquals(listOf("fr", "racing"), listOf(targeting.getString("language"), targeting.getString("keyword")))
        // Consent flag 1 sends the location as given; with no consent string the age and gender stay on the device.
        assertEquals(48.85, targeting.getJSONObject("location").getDouble("lat"), 0.0)
        assertEquals(listOf(false, "U"), listOf(targeting.has("age"), targeting.getString("gender")))
    }

    @Test
    fun anInterstitialThatFailsToLoadIsNotReadyAndItsShowFails() {
        val ad = UnityInterstitialAd(activity, object : UnityInterstitialAdListener {
            override fun onInterstitialDidShown() { heard += "shown" }
            override fun onInterstitialDisappear() { heard += "closed" }
            override fun onInterstitialClicked() { heard += "clicked" }
            override fun onInterstitialDidFail(error: UnityBlueStackError) { heard += "failed: ${error.errorMessage}" }
            override fun onInterstitialDidLoaded() { heard += "loaded" }
            override fun onAdFailedToDisplay(error: UnityBlueStackError) { heard += "display failed" }
        })
        ad.create("/1234/nofill")
        ad.load(null)
        waitOnMain { heard.isNotEmpty() }
        assertFalse(ad.isReady())
        ad.show()
        assertEquals(listOf("failed: No Ad found", "failed: Interstitial ad isn't ready"), heard)
    }

    @Test
    fun aNativeAdThatFailsToLoadKeepsItsEmptyAssetsAndClosesOnce() {
        val ad = UnityNativeAd(activity, object : UnityNativeAdListener {
            override fun onNativeAdDidLoad() { heard += "loaded" }
            override fun onNativeAdDidFail(error: UnityBlueStackError) { heard += "failed: ${error.errorMessage}" }
            override fun onNativeAdClose() { heard += "closed" }
            override fun onNativeAdPerformedClick() { heard += "clicked" }
            override fun onNativeAdRecordedImpression() { heard += "impression" }
        })
        ad.create("/1234/nofill")
        ad.load(null)
        waitOnMain { heard.isNotEmpty() }
        assertEquals(listOf("", "http://", "http://", 0), listOf(ad.getTitle(), ad.getAdIconUrl(), ad.getClickUrl(), ad.getBadgeBytes().size))
        ad.performClick()
        ad.destroy()
        ad.destroy()
        assertEquals(listOf("failed: No fill", "closed"), heard)
    }

    @Test
    fun theGamesDebugSwitchShowsTheSdksLogs() {
        DebugLog.setDebugEevent(false)
        val ad = banner().apply { createBannerAd("/1234/nofill", 1, true) }
        UnityMobileAds.isDebugModeEnabled = true
        ShadowLog.clear()
        ad.hide()
        assertTrue(ShadowLog.getLogs().any { it.type == Log.DEBUG && it.msg == "hide" })

        UnityMobileAds.isDebugModeEnabled = false
        ShadowLog.clear()
        ad.hide()
        assertTrue(ShadowLog.getLogs().none { it.msg == "hide" })
    }
}
