package com.zalnelia.bluestack

import android.app.Activity
import android.os.Looper
import com.zalnelia.bluestack.initialization.MediationAdapterStatus.AdapterState
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.interstitial.InterstitialAd
import dispatcherstub.DispatcherServer
import org.junit.FixMethodOrder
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

            val request = server.await("GET", "/v6.1.0/1234", 1)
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

    @Test
    fun anEmptyAppIdFails() {
        var status: SDKInitializationStatus? = null
        MobileAds.initialize(context, "") { status = it }
        val mngPerf = status!!.mediationAdapterStatusMap["mngPerf"]!!
        assertEquals(AdapterState.NOT_READY, mngPerf.state)
        assertEquals("AppId can't be empty.", mngPerf.description)
    }
}
