package com.zalnelia.bluestack

import android.app.Activity
import android.os.Looper
import com.zalnelia.bluestack.initialization.MediationAdapterStatus.AdapterState
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.error.RequestCappedError
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.util.AdSharedPreferences
import dispatcherstub.DispatcherServer
import org.junit.FixMethodOrder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The SDK initialises once a process: the first job initialises it, the second reuses it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class MobileAdsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun waitOnMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun job1InitialisesWithTheConfigFromTheServerAndRunsTheNetworkInitialisersItNames() {
        DispatcherServer.start().use { server ->
            // The server hands out a config that has expired already.
            server.configLifetimeSeconds = -60
            var status: SDKInitializationStatus? = null
            MobileAds.initialize(context, "1234") { status = it }
            waitOnMain { status != null }

            val request = server.await("GET", "/v6.1.0/1234", "", 1)
            assertNotNull(request.header("Expires"))
            assertNull(request.header("android-id"))
            assertTrue(MobileAds.isInitialized())
            assertEquals(1234, DependencyProvider.dispatcherConfig!!.appId)
            val networks = status!!.mediationAdapterStatusMap
            assertEquals(AdapterState.READY, networks["mngPerf"]!!.state)
            assertEquals(AdapterState.NOT_READY, networks["criteo"]!!.state)
            assertEquals("Criteo class not found", networks["criteo"]!!.description)
            assertEquals(AdapterState.NOT_READY, networks["adMob"]!!.state)
        }
    }

    @Test
    fun job2ALoadAfterTheConfigHasExpiredFetchesItAgain() {
        DispatcherServer.start().use { server ->
            MobileAds.initialize(context, "1234")
            waitOnMain { MobileAds.isInitialized() }
            val fetched = server.count("GET", "/v6.1.0/1234")
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

            InterstitialAd(activity, "/1234/interstitial").load()
            waitOnMain { server.count("GET", "/v6.1.0/1234") > fetched }
            assertEquals(fetched + 1, server.count("GET", "/v6.1.0/1234"))
        }
    }

    /** Loads once and waits for the failure: no ad network answers here. */
    private fun InterstitialAd.loadAndWaitForFailure(): Exception {
        var error: Exception? = null
        setInterstitialAdListener(object : InterstitialAdListener {
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(exception: Exception) { error = exception }
            override fun onAdDisplayed() {}
            override fun onAdFailedToDisplay(exception: Exception) {}
            override fun onAdDismissed() {}
            override fun onAdClicked() {}
        })
        load()
        waitOnMain { error != null }
        return error!!
    }

    private fun initialisedActivity(): Activity {
        MobileAds.initialize(context, "1234")
        waitOnMain { MobileAds.isInitialized() }
        // What initialisation stored for the app, in this test's preferences.
        AdSharedPreferences(context).setAppId("1234")
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun job3ALoadSendsItsDebugEventToTheServer() {
        DispatcherServer.start().use { server ->
            InterstitialAd(initialisedActivity(), "/1234/banner").loadAndWaitForFailure()

            val event = JSONObject(server.await("POST", "/v6.1.0/event/1234", "banner", 5000).body()).getJSONArray("event").getJSONObject(0)
            assertEquals("/1234/banner", event.getString("placementId"))
            assertEquals("createInterstitial", event.getString("method"))
        }
    }

    @Test
    fun job4APlacementCappedByTheConfigIsRefusedUntilItsPeriodEnds() {
        DispatcherServer.start().use {
            val ad = InterstitialAd(initialisedActivity(), "/1234/capped")
            // Two requests a period of one second.
            assertTrue(ad.loadAndWaitForFailure() !is RequestCappedError)
            assertTrue(ad.loadAndWaitForFailure() !is RequestCappedError)
            assertTrue(ad.loadAndWaitForFailure() is RequestCappedError)
            Thread.sleep(1100)
            assertTrue(ad.loadAndWaitForFailure() !is RequestCappedError)
        }
    }

    @Test
    fun anEmptyAppIdFails() {
        var status: SDKInitializationStatus? = null
        MobileAds.initialize(context, "") { status = it }
        val mngPerf = status!!.mediationAdapterStatusMap["mngPerf"]!!
        assertEquals(AdapterState.NOT_READY, mngPerf.state)
        assertEquals("AppId can't be empty.", mngPerf.description)
    }
}
