/*
 * Drives Prebid bids through the SDK's banner, interstitial, app start and auctioneer, and checks
 * what reaches the app's listeners. Each test starts the dispatcher server and closes it through
 * use. Listener callbacks append labels to the shared events list, and waitOnMain pumps the main
 * looper until a condition on that list holds. Robolectric's web view never loads a page, so the
 * tests find the WebView a bid created, check the HTML handed to it and fire onPageFinished
 * themselves; only then does the load or display callback come. The last test calls the auctioneer
 * directly, on a thread of its own, with a bidder that throws.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.awaitTrackingTasks
import com.zalnelia.bluestack.waitOnMainLooper
import com.zalnelia.bluestack.adSdkActivity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.bidding.BidListener
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.bidding.BiddingBannerAd
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAdActivity
import dispatcherstub.DispatcherServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.prebid.mobile.PrebidMobile
import com.zalnelia.bluestack.MobileAds
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

// In-app Prebid bidding through the SDK's public formats: the config names the adapter `prebid`
// for the placement, and the won bid's creative is shown by the house-ad renderer.
@RunWith(RobolectricTestRunner::class)
class PrebidTest {
    @After
    fun finishTrackingTasks() = awaitTrackingTasks()

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A copy-on-write list, because the auction listener in the last test can append from the
     * executor's thread while the test reads the list.
     */
    private val events = CopyOnWriteArrayList<String>()

    private fun waitOnMain(condition: () -> Boolean) = waitOnMainLooper(events, condition)

    /**
     * Reads a field by reflection from the object's runtime class. getDeclaredField sees only
     * fields declared on that class, not inherited ones, and throws NoSuchFieldException when the
     * name is absent.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /**
     * Depth-first search: returns the view itself if it is a WebView, otherwise the first WebView
     * found among a group's children in child order, or null.
     */
    private fun View.webView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() } }

    /**
     * Waits until HTML was handed to loadDataWithBaseURL and asserts it contains text. It then
     * fires onPageFinished by hand so that the SDK treats the creative as loaded.
     */
    private fun WebView.showsPage(text: String) {
        waitOnMain { shadowOf(this).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(this).lastLoadDataWithBaseURL.data, shadowOf(this).lastLoadDataWithBaseURL.data.contains(text))
        shadowOf(this).webViewClient.onPageFinished(this, null)
    }

    @Test
    fun theBidsCreativeShowsInTheBannerAndTheInterstitialActivity() {
        DispatcherServer.start().use {
            val activity = adSdkActivity()

            val banner = BannerView(activity).apply { placementId = "/1234/prebid-banner" }
            // Attached to the activity's content before loading, so the banner sits in a window
            // while its bid renders.
            activity.setContentView(banner)
            banner.bannerViewListener = object : BannerViewListener {
                override fun onAdLoad(preferredHeightDP: Int) { events += "banner loaded $preferredHeightDP" }
                override fun onAdFailToLoad(exception: Exception) { events += "banner failed $exception" }
                override fun onAdFailToRefresh(exception: Exception) {}
                override fun onAdRefresh() {}
                override fun onAdClick() {}
                override fun onResize(size: com.zalnelia.bluestack.util.Size) {}
            }
            banner.load()
            // The banner the won bid loads, before it reaches the app.
            var bannerWebView: WebView? = null
            // Polls the reflection chain adsFactory, mCurrentAdapter, winningBidProposal,
            // biddingAd, bannerView for the bid's web view. Any event also ends the wait, so a
            // load failure stops it early and then surfaces when bannerWebView is dereferenced.
            waitOnMain {
                // Each link is nullable until the auction has a winner, hence the safe calls and
                // the nullable casts.
                val bid = banner.adsFactory!!.field("mCurrentAdapter")?.field("winningBidProposal") as BidProposal?
                bannerWebView = (bid?.biddingAd as BiddingBannerAd?)?.bannerView?.webView()
                bannerWebView != null || events.isNotEmpty()
            }
            // The page text names the bid's unit and its stored request as the config gives them
            // for this placement.
            bannerWebView!!.showsPage("Prebid bid prebid-banner-unit for stored request stored-banner")
            waitOnMain { events.isNotEmpty() }
            // The banner reports 50 as its preferred height in dp, and only after the page has
            // finished.
            assertEquals(listOf("banner loaded 50"), events)
            // Identity check: the banner now holds the very web view the bid built.
            assertTrue(banner.webView() === bannerWebView)

            // Cleared so that the interstitial's assertions see only its own callbacks.
            events.clear()
            val interstitial = InterstitialAd(activity, "/1234/prebid-interstitial")
            interstitial.setInterstitialAdListener(object : InterstitialAdListener {
                override fun onAdLoaded() { events += "loaded" }
                override fun onAdFailedToLoad(exception: Exception) { events += "failed $exception" }
                override fun onAdDisplayed() { events += "displayed" }
                override fun onAdFailedToDisplay(exception: Exception) { events += "failed to display $exception" }
                override fun onAdDismissed() { events += "dismissed" }
                override fun onAdClicked() { events += "clicked" }
            })
            interstitial.load()
            waitOnMain { events.isNotEmpty() }
            assertEquals(listOf("loaded"), events)
            interstitial.show()
            var intent: Intent? = null
            // The ad activity may be started from the activity or from the application context, so
            // both shadows are checked. The first intent found is kept across polls, since
            // nextStartedActivity hands each one out once.
            waitOnMain { intent != null || (shadowOf(activity).nextStartedActivity ?: shadowOf(context).nextStartedActivity)?.also { intent = it } != null }
            assertEquals(InterstitialAdActivity::class.java.name, intent!!.component!!.className)
            // Robolectric does not launch started activities, so the ad activity is built from the
            // captured intent and run through setup.
            val adActivity = Robolectric.buildActivity(InterstitialAdActivity::class.java, intent).setup().get()
            var webView: WebView? = null
            waitOnMain { adActivity.findViewById<View>(android.R.id.content)!!.webView()?.also { webView = it } != null }
            webView!!.showsPage("Prebid bid prebid-interstitial-unit for stored request stored-interstitial")
            waitOnMain { "displayed" in events }
            // The back press is what closes the ad activity here and yields the dismissed
            // callback.
            adActivity.onBackPressed()
            waitOnMain { "dismissed" in events }
            // No click callback: the order is exactly loaded, displayed, dismissed.
            assertEquals(listOf("loaded", "displayed", "dismissed"), events)
        }
    }

    // An app whose config is out of debug starts Prebid out of debug. The SDK starts once a
    // sandbox: this test has one of its own, so the start it checks is the first there.
    @Test
    @Config(instrumentedPackages = ["com.zalnelia.bluestack.mediation.prebid"])
    fun anAppOutOfDebugStartsPrebidOutOfDebug() {
        DispatcherServer.start().use {
            // App id 5678 has a config that is out of debug; initialisation starts Prebid with
            // that config's account.
            MobileAds.initialize(context, "5678")
            // Prebid's settings are read only after the SDK reports itself initialised.
            waitOnMain { MobileAds.isInitialized() }
            assertEquals("prebid-account", PrebidMobile.getPrebidServerAccountId())
            // getPbsDebug returning false is what out of debug means for Prebid's server.
            assertFalse(PrebidMobile.getPbsDebug())
        }
    }

    @Test
    fun aUnitWithoutABidFailsTheLoadWithTheAuctionsError() {
        DispatcherServer.start().use {
            val activity = adSdkActivity()
            // This system property makes the bidding answer no bid for the named unit. It stays
            // set across tests unless cleared, hence the finally.
            System.setProperty("adnetwork.nofill", "prebid-interstitial-unit")
            try {
                val interstitial = InterstitialAd(activity, "/1234/prebid-interstitial")
                interstitial.setInterstitialAdListener(object : InterstitialAdListener {
                    override fun onAdLoaded() { events += "loaded" }
                    override fun onAdFailedToLoad(exception: Exception) { events += "failed ${exception.message}" }
                    override fun onAdDisplayed() {}
                    override fun onAdFailedToDisplay(exception: Exception) {}
                    override fun onAdDismissed() {}
                    override fun onAdClicked() {}
                })
                interstitial.load()
                waitOnMain { events.isNotEmpty() }
                // The load fails with a message built from Prebid's fetchDemand result, NO_BIDS.
                assertEquals(listOf("failed Prebid fetchDemand: NO_BIDS"), events)
            } finally {
                // Cleared even when an assertion fails, so later loads of this unit get a bid.
                System.clearProperty("adnetwork.nofill")
            }
        }
    }

    @Test
    fun aBidderThatThrowsEndsTheAuctionInAnErrorAndCrashesNoThread() {
        // Collects anything the executor's thread would otherwise die of; the test requires it to
        // stay empty.
        val crashes = CopyOnWriteArrayList<Throwable>()
        // A single thread whose uncaught exceptions land in crashes instead of going to the
        // default handler.
        val thread = Executors.newSingleThreadExecutor { Thread(it).apply { setUncaughtExceptionHandler { _, e -> crashes += e } } }
        val bidder = object : Bidder {
            // fetchBid throws synchronously instead of calling a listener, so the auctioneer has
            // to catch it.
            override fun fetchBid(bidRequest: BidRequest) = throw IllegalStateException("no bid")
            override fun setListener(bidListener: BidListener?) {}
            override fun getListener(): BidListener? = null
            override fun destroy() {}
        }
        // The auction runs on the executor through its coroutine dispatcher, with the throwing
        // bidder as its only bidder.
        Auctioneer(thread.asCoroutineDispatcher()).runAuction(BidRequest("unit", BiddingAdType.BANNER), object : AuctionListener {
            override fun onAuctionComplete(auctionResult: AuctionResult) { events += "complete" }
            override fun onAuctionError(exception: Exception) { events += "error ${exception.message}" }
        }, listOf(bidder))
        // The listener may be called on the executor's thread; the copy-on-write list lets the
        // test read it while that thread appends.
        waitOnMain { events.isNotEmpty() }
        // An empty task waited on runs after every task already queued on the single thread, so a
        // crash from earlier work would be in crashes by now.
        thread.submit {}.get()
        // The bidder's message reaches onAuctionError, and no completion was reported.
        assertEquals(listOf("error no bid"), events)
        assertEquals(listOf<Throwable>(), crashes)
        // Stops the executor's thread once the checks are done.
        thread.shutdown()
    }
}
