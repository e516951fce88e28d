package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.awaitTrackingTasks
import com.zalnelia.bluestack.waitOnMainLooper
import com.zalnelia.bluestack.adSdkActivity
import com.zalnelia.bluestack.field
import android.app.Activity
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import adserverstub.HouseAdServer
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.listener.InfeedListener
import com.zalnelia.bluestack.privacy.tcString
import com.zalnelia.bluestack.renderer.fullscreen.AdActivity
import com.zalnelia.bluestack.util.InfeedFrame
import dispatcherstub.DispatcherServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.DisplaySdkTest.findWebView

// Header bidding in front of the house network, through the SDK's interstitial: the config names
// the bidders of the placement, their answers reach the house ad server as keywords, and its
// auction picks the ad shown.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zalnelia.bluestack.mediation"])
class HeaderBiddingTest {
    @After
    fun finishTrackingTasks() = awaitTrackingTasks()

    private val context get() = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    private fun waitOnMain(condition: () -> Boolean) = waitOnMainLooper(events, condition)

    private fun initialisedActivity(): Activity {
        // The Amazon bidder asks only with the user's consent for its vendor.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("IABTCF_TCString", tcString(setOf(1), setOf(793))).commit()
        return adSdkActivity()
    }

    private fun loadInterstitial(ads: HouseAdServer, placement: String): Pair<Activity, InterstitialAd> {
        val activity = initialisedActivity()
        val ad = InterstitialAd(activity, placement)
        ad.setInterstitialAdListener(object : InterstitialAdListener {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdFailedToLoad(exception: Exception) { events += "failed $exception" }
            override fun onAdDisplayed() { events += "displayed" }
            override fun onAdFailedToDisplay(exception: Exception) { events += "failedToDisplay" }
            override fun onAdDismissed() { events += "dismissed" }
            override fun onAdClicked() { events += "clicked" }
        })
        ad.load()
        waitOnMain { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        return activity to ad
    }

    @Test
    fun theBestBidWinsAndItsNetworkShowsTheAd() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                System.setProperty("amazon.price.amazon-slot", "0.8")
                val (activity, ad) = loadInterstitial(ads, "/1234/hb")
                // Both bidders answered before the house ad server was asked.
                val keywords = ads.await("/", 1).query()["tgt"]!!
                assertTrue(keywords, keywords.contains("amznslots=o0x0p0.8"))
                assertTrue(keywords, keywords.contains("fb_bt=fb-token-${context.packageName};fb_pid=fb-placement;fb_prop=fb-property"))
                // Criteo's SDK is absent here: it is neither asked nor waited for.
                assertFalse(keywords, keywords.contains("criteo"))

                // The Audience Network's 2.0 beats the house ad's 1.0: its interstitial is shown.
                ad.show()
                waitOnMain { "displayed" in events }
                val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
                content.getChildAt(content.childCount - 1).performClick()
                waitOnMain { "dismissed" in events }
                assertEquals(listOf("loaded", "displayed", "clicked", "dismissed"), events)
            }
        }
    }

    @Test
    fun aLosingBidAndNoBidFallBackOnTheHouseAd() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                System.setProperty("adnetwork.nofill", "nofill-slot")
                val (activity, ad) = loadInterstitial(ads, "/1234/hb-low")
                // Amazon had no bid; the Audience Network's 0.5 loses to the house ad's 1.0.
                val keywords = ads.await("/", 1).query()["tgt"]!!
                assertFalse(keywords, keywords.contains("amzn"))
                assertTrue(keywords, keywords.contains("fb_pid=fb-low"))

                // The house ad is the one shown, in its full-screen activity.
                ad.show()
                assertEquals(AdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            }
        }
    }

    @Test
    fun anInfeedWaitsForNoBidderItDoesNotAsk() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                // Amazon and the Audience Network don't bid for infeed, and Criteo's SDK is absent:
                // no bidder is asked, and the house ad server is asked at once.
                val factory = AdsFactory(initialisedActivity())
                factory.setPlacementId("/1234/hb")
                factory.setInfeedListener(object : InfeedListener {
                    override fun infeedDidLoad(view: View, height: Int) { events += "loaded" }
                    override fun infeedDidFail(exception: Exception) { events += "failed $exception" }
                })
                factory.loadInfeed(InfeedFrame(320))
                var webView: WebView? = null
                waitOnMain { factory.field("mCurrentAdapter").field("mAdsAdapter").field("mInfeedView")?.let { findWebView(it as View) }?.also { webView = it } != null }
                val keywords = ads.await("/", 1).query()["tgt"] ?: ""
                assertFalse(keywords, keywords.contains("amzn") || keywords.contains("fb_") || keywords.contains("criteo"))
                // The house ad's page loads: the infeed reaches the app.
                shadowOf(webView).webViewClient.onPageFinished(webView, null)
                waitOnMain { events.isNotEmpty() }
                assertEquals(listOf("loaded"), events)
            }
        }
    }
}
