package com.zalnelia.bluestack.mediation

import android.app.Activity
import android.os.Looper
import callara.stub.CallaraServer
import com.callara.displaysdk.ad.interstitial.SASInterstitialActivity
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.util.AdSharedPreferences
import dispatcherstub.DispatcherServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The config names the display-ad SDK (`smartAdServer`) for a placement: its interstitial loads and shows through CallaraAdapter. */
@RunWith(RobolectricTestRunner::class)
class CallaraAdapterTest {
    private fun waitOnMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun anInterstitialOfTheDisplaySdkLoadsAndShowsThroughTheAdSdk() {
        val callara = CallaraServer()
        System.setProperty("callara.config.url", callara.configUrlTemplate())
        System.setProperty("callara.omsdk.url", callara.omsdkUrl())
        try {
            DispatcherServer.start().use {
                val context = RuntimeEnvironment.getApplication()
                MobileAds.initialize(context, "1234")
                waitOnMain { MobileAds.isInitialized() }
                AdSharedPreferences(context).setAppId("1234")
                val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
                val events = mutableListOf<String>()
                val interstitial = InterstitialAd(activity, "/1234/smart")
                interstitial.setInterstitialAdListener(object : InterstitialAdListener {
                    override fun onAdLoaded() { events += "loaded" }
                    override fun onAdFailedToLoad(exception: Exception) { events += "failed: ${exception.message}" }
                    override fun onAdDisplayed() { events += "displayed" }
                    override fun onAdFailedToDisplay(exception: Exception) { events += "display failed" }
                    override fun onAdDismissed() { events += "dismissed" }
                    override fun onAdClicked() { events += "clicked" }
                })
                interstitial.load()
                waitOnMain { events.isNotEmpty() }
                assertEquals(listOf("loaded"), events)
                val adCall = callara.requests.first { it.query["pgid"] == "663264" }
                assertEquals("12167", adCall.query["fmtid"])

                interstitial.show()
                val intent = shadowOf(activity.application).nextStartedActivity
                assertNotNull(intent)
                Robolectric.buildActivity(SASInterstitialActivity::class.java, intent).setup()
                waitOnMain { "displayed" in events }
                assertTrue("displayed" in events)
            }
        } finally {
            callara.stop()
        }
    }
}
