/*
 * Runs the ad SDK's mediation path end to end against local stubs: a dispatcher stub supplies the
 * config that routes each placement, and a stub display-SDK server answers its config, ad calls
 * and tracking pixels while recording every request. Each test loads an interstitial, banner,
 * infeed, native or rewarded ad through the public API, records listener callbacks as strings in
 * one shared events list, and waits on the main looper until the expected entries appear.
 * Assertions then inspect the recorded requests, the rendered WebView markup and, through
 * reflective field access, the adapter objects underneath. The header-bidding tests also start a
 * house ad server and check the bid price its request carries.
 */
package com.zalnelia.bluestack.mediation

import ad.response.AdState
import ads.measurement.MeasurementAdapter
import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import adserverstub.HouseAdServer
import banner.SasBanner
import callara.stub.CallaraServer
import com.callara.displaysdk.ad.interstitial.SASInterstitialActivity
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.field
import com.zalnelia.bluestack.awaitTrackingTasks
import com.zalnelia.bluestack.waitOnMainLooper
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.listener.InfeedListener
import com.zalnelia.bluestack.listener.NativeListener
import com.zalnelia.bluestack.NativeObject
import com.zalnelia.bluestack.RewardedVideo
import com.zalnelia.bluestack.listener.RewardedVideoListener
import com.zalnelia.bluestack.models.VideoReward
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.InfeedFrame
import com.zalnelia.bluestack.util.Size
import dispatcherstub.DispatcherServer
import interstitial.InterstitialAdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sdk.DisplaySdkTest.find
import sdk.DisplaySdkTest.findWebView
import sdk.DisplaySdkTest.navigate
import sdk.SasSdk
import sdk.SdkVersion

/** The config names the display-ad SDK (`smartAdServer`) for a placement: its ads load and show through the ad SDK. */
@RunWith(RobolectricTestRunner::class)
class CallaraAdapterTest {
    /**
     * Stub display-SDK server; tests read its requests list and add to its unfilledFormats.
     */
    private val callara = CallaraServer()
    /**
     * Held as AutoCloseable because close is the only call made on it.
     */
    private lateinit var dispatcher: AutoCloseable
    private lateinit var activity: Activity
    /**
     * Callbacks append here in arrival order; tests compare whole lists, so an unexpected extra
     * callback fails them.
     */
    private val events = mutableListOf<String>()

    @Before
    fun start() {
        // The display SDK's config and omsdk URLs point at the stub through system properties, set
        // before initialization.
        System.setProperty("callara.config.url", callara.configUrlTemplate())
        System.setProperty("callara.omsdk.url", callara.omsdkUrl())
        dispatcher = DispatcherServer.start()
        val context = RuntimeEnvironment.getApplication()
        MobileAds.initialize(context, "1234")
        // Nothing is loaded until initialization has finished.
        waitOnMain { MobileAds.isInitialized() }
        AdSharedPreferences(context).setAppId("1234")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() {
        // Tracking tasks are awaited before the servers close, so none of them runs against a
        // stopped server.
        awaitTrackingTasks()
        dispatcher.close()
        callara.stop()
    }

    private fun waitOnMain(condition: () -> Boolean) = waitOnMainLooper(events, condition)

    /**
     * The first recorded request with that exact path, or null when the server never saw it.
     */
    private fun request(path: String) = callara.requests.firstOrNull { it.path == path }

    private fun loadInterstitial(placement: String): InterstitialAd {
        val interstitial = InterstitialAd(activity, placement)
        interstitial.setInterstitialAdListener(object : InterstitialAdListener {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdFailedToLoad(exception: Exception) { events += "failed" }
            override fun onAdDisplayed() { events += "displayed" }
            override fun onAdFailedToDisplay(exception: Exception) { events += "display failed" }
            override fun onAdDismissed() { events += "dismissed" }
            override fun onAdClicked() { events += "clicked" }
        })
        // The size is taken before loading so the wait ends on the first new callback, whether
        // loaded or failed.
        val before = events.size
        interstitial.load()
        waitOnMain { events.size > before }
        return interstitial
    }

    /** The display SDK's activity, started as the show asked. */
    private fun shownActivity(): ActivityController<SASInterstitialActivity> {
        // Robolectric does not start activities itself: the intent the show issued is taken from
        // the application's started-activity queue and used to build the interstitial activity by
        // hand.
        val intent = shadowOf(activity.application).nextStartedActivity
        assertNotNull(intent)
        return Robolectric.buildActivity(SASInterstitialActivity::class.java, intent).setup()
    }

    /**
     * Consumes the next started intent, asserts it is a VIEW intent and returns its URL, which is
     * how an opened click-through shows up.
     */
    private fun nextBrowserUrl() = shadowOf(activity.application).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString

    /** The display SDK's interstitial that the ad SDK's adapter drives. */
    private fun displaySdkInterstitial(interstitial: InterstitialAd) =
        interstitial.field("adsFactory").field("mCurrentAdapter").field("mInterstitialManager") as InterstitialAdManager

    @Test
    fun theDisplaySdkStartsOnceWithItsRemoteConfigAndTheAdCallCarriesThePlacement() {
        // One load drives the whole chain: the display SDK's start, its config fetch and the ad
        // call.
        loadInterstitial("/1234/smart")

        assertEquals(listOf("loaded"), events)
        assertTrue(SasSdk.isInitialized())
        // The config request path carries the SDK version id and the same site id the ad call
        // sends.
        assertNotNull(request("/api/config/${SdkVersion.VERSION_ID}/104808"))
        val adCall = request("/ac")!!
        assertEquals("104808", adCall.query["siteid"])
        assertEquals("663264", adCall.query["pgid"])
        assertEquals("12167", adCall.query["fmtid"])
        // The ad call's JSON body must name the host app's package as bundleid.
        assertTrue(adCall.jsonMessage, adCall.jsonMessage.contains("\"bundleid\":\"${activity.packageName}\""))
    }

    @Test
    fun theShownInterstitialSendsItsImpressionAndItsCloseButtonClosesIt() {
        val interstitial = loadInterstitial("/1234/smart")
        // Taken before show, because its state is checked after dismissal.
        val manager = displaySdkInterstitial(interstitial)
        interstitial.show()
        val shown = shownActivity()
        // The impression pixel is sent asynchronously, so the wait covers it as well as the
        // callback.
        waitOnMain { "displayed" in events && request("/pixel/impression") != null }
        assertNotNull(request("/pixel/impression"))
        val markup = shadowOf(findWebView(shown.get().window.decorView)).lastLoadDataWithBaseURL.data
        assertTrue(markup, markup.contains("Interstitial ad") && markup.contains("mraid-bridge.js"))

        // The click only finishes the activity; Robolectric does not advance the lifecycle itself,
        // so pause, stop and destroy are driven by hand before dismissed arrives.
        shown.get().findViewById<View>(com.callara.displaysdk.R.id.close_button)!!.performClick()
        assertTrue(shown.get().isFinishing)
        shown.pause().stop().destroy()
        waitOnMain { "dismissed" in events }
        assertEquals(listOf("loaded", "displayed", "dismissed"), events)
        assertEquals(AdState.NOT_AVAILABLE, manager.adStatus)
    }

    @Test
    fun aClickOnTheInterstitialOpensItsUrlAndReachesTheAdSdk() {
        loadInterstitial("/1234/smart").show()
        val shown = shownActivity()
        waitOnMain { "displayed" in events }
        // The URL the WebView navigates to is not the one opened: the browser intent carries the
        // ad's own landing URL.
        assertTrue(navigate(findWebView(shown.get().window.decorView), "https://creative.example/go"))
        waitOnMain { "clicked" in events && request("/pixel/click") != null }

        assertTrue(events.toString(), "clicked" in events)
        assertNotNull(request("/pixel/click"))
        assertEquals("https://advertiser.example/landing", nextBrowserUrl())
    }

    @Test
    fun anEmptyAnswerFailsTheLoadAndTheWaterfallMovesOnToTheNextAdServer() {
        // Marks the fmtid the ad call sends as unfilled, so the stub answers that ad call empty.
        callara.unfilledFormats.add("12167")
        loadInterstitial("/1234/smart")
        assertEquals(listOf("failed"), events)

        events.clear()
        loadInterstitial("/1234/smart-first")
        assertEquals(listOf("loaded"), events)
        // One ad call per load: the second placement still asked the display SDK before its load
        // succeeded.
        assertEquals(2, callara.requests.count { it.path == "/ac" })
    }

    private fun loadBanner(placement: String): BannerView {
        val banner = BannerView(activity)
        activity.setContentView(banner)
        banner.placementId = placement
        banner.bannerViewListener = object : BannerViewListener {
            // The preferred height is kept in the event text, so tests can assert it (50 for these
            // placements).
            override fun onAdLoad(preferredHeightDP: Int) { events += "loaded $preferredHeightDP" }
            override fun onAdFailToLoad(exception: Exception) { events += "failed" }
            override fun onAdFailToRefresh(exception: Exception) {}
            override fun onAdRefresh() {}
            override fun onAdClick() { events += "clicked" }
            override fun onResize(size: Size) {}
        }
        banner.load()
        return banner
    }

    @Test
    fun aBannerLoadsInTheAdSdksBannerViewAndReportsItsClick() {
        val banner = loadBanner("/1234/smart-banner")
        waitOnMain { events.isNotEmpty() }
        assertEquals(listOf("loaded 50"), events)
        // The always-true predicate only checks that a SasBanner exists inside the banner.
        assertNotNull(find(banner, SasBanner::class.java) { true })
        val webView = findWebView(banner)
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Banner ad"))
        assertNotNull("a measurement session runs for the rendered ad", MeasurementAdapter.getInstance().getSession(webView))
        waitOnMain { request("/pixel/banner-impression") != null }
        assertNotNull(request("/pixel/banner-impression"))
        assertTrue(navigate(webView, "https://creative.example/go"))
        waitOnMain { "clicked" in events }
        assertEquals(listOf("loaded 50", "clicked"), events)
        assertEquals("https://advertiser.example/banner-landing", nextBrowserUrl())
    }

    @Test
    fun anInfeedLoadsItsCreativeThroughTheAdSdk() {
        // Set by the listener only on success, hence the !! once "loaded 50" has been seen.
        var infeed: View? = null
        val factory = AdsFactory(activity)
        factory.setPlacementId("/1234/smart-banner")
        factory.setInfeedListener(object : InfeedListener {
            override fun infeedDidFail(exception: Exception) { events += "failed" }
            override fun infeedDidLoad(view: View, height: Int) { infeed = view; events += "loaded $height" }
        })
        factory.loadInfeed(InfeedFrame(320))
        waitOnMain { events.isNotEmpty() }

        assertEquals(listOf("loaded 50"), events)
        activity.setContentView(infeed)
        assertTrue(shadowOf(findWebView(infeed!!)).lastLoadDataWithBaseURL.data.contains("Banner ad"))
    }

    @Test
    fun aNativeLoadOnTheDisplaySdkFailsToTheAdSdk() {
        val factory = AdsFactory(activity)
        factory.setPlacementId("/1234/smart")
        factory.setNativeListener(object : NativeListener {
            override fun nativeObjectDidFail(exception: Exception) { events += "failed" }
            override fun nativeObjectDidLoad(nativeObject: NativeObject) { events += "loaded" }
        })
        factory.loadNative()
        waitOnMain { events.isNotEmpty() }

        assertEquals(listOf("failed"), events)
        // No ad call was recorded, so the native load failed before any display-SDK request.
        assertEquals(null, request("/ac"))
    }

    /** The house network's view (its banner or infeed) that the header-bidding adapter loads. */
    private fun houseView(factory: AdsFactory?, name: String) = factory.field("mCurrentAdapter").field("mAdsAdapter").field(name) as View?

    @Test
    fun theWinningBidsAdsRenderThroughTheHeaderBiddingAdapterAndReportTheirEvents() {
        HouseAdServer.start().use { house ->
            val banner = loadBanner("/1234/smart-bid-banner")
            var houseWebView: WebView? = null
            // Polls until the house view holds a WebView and keeps it for the page-finished call
            // below.
            waitOnMain { houseView(banner.adsFactory, "mBanner")?.let { findWebView(it) }?.also { houseWebView = it } != null }
            // The bid's price reached the house ad server, whose own ad (1.0) it beats; the answer
            // names the winner once the house network's banner view has loaded it.
            assertTrue(house.await("/", 1).query()["tgt"]!!.contains("sas_p=1.25;sas_c=EUR"))
            // Robolectric's WebView does not finish loading pages, so onPageFinished is called by
            // hand to let the house banner report its load.
            shadowOf(houseWebView).webViewClient.onPageFinished(houseWebView, null)
            waitOnMain { events.isNotEmpty() }
            assertEquals(listOf("loaded 50"), events)
            val webView = findWebView(banner)
            assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Bidding banner ad"))
            navigate(webView, "https://creative.example/go")
            waitOnMain { "clicked" in events }
            assertEquals(listOf("loaded 50", "clicked"), events)

            events.clear()
            // Same flow for an interstitial bid, which carries a different price and currency.
            loadInterstitial("/1234/smart-bid-interstitial").show()
            val shown = shownActivity()
            waitOnMain { "displayed" in events }
            shown.get().findViewById<View>(com.callara.displaysdk.R.id.close_button)!!.performClick()
            shown.pause().stop().destroy()
            waitOnMain { "dismissed" in events }
            assertEquals(listOf("loaded", "displayed", "dismissed"), events)
            // last, because the banner's earlier request to the house server is still in received.
            assertTrue(house.received.last { it.path() == "/" }.query()["tgt"]!!.contains("sas_p=2.5;sas_c=USD"))
            assertEquals("one ad call for each bid, none for their renders", 2, callara.requests.count { it.path == "/ac" })
        }
    }

    @Test
    fun aBidderWithoutItsOwnTimeoutStillBids() {
        HouseAdServer.start().use { house ->
            loadBanner("/1234/smart-bid-banner-untimed")
            waitOnMain { house.count("/") > 0 }
            // The untimed bidder's bid reaches the house server with the same price and currency
            // as the timed banner's.
            assertTrue(house.await("/", 1).query()["tgt"]!!.contains("sas_p=1.25;sas_c=EUR"))
        }
    }

    @Test
    fun nativeAndRewardedLoadsDoNotWaitForTheDisplaySdkWhichHasNoBidForThem() {
        HouseAdServer.start().use { house ->
            val factory = AdsFactory(activity)
            factory.setPlacementId("/1234/smart-bid-banner")
            factory.setNativeListener(object : NativeListener {
                override fun nativeObjectDidFail(exception: Exception) { events += "failed $exception" }
                override fun nativeObjectDidLoad(nativeObject: NativeObject) { events += "loaded" }
            })
            factory.loadNative()
            // The house ad server is asked at once, and its answer (it has no native ad for the
            // placement, and a rewarded one) is the one that reaches the app, not the timeout.
            waitOnMain { events.isNotEmpty() }
            // count returns a Long, hence 1L.
            assertEquals(1L, house.count("/"))
            // The event holds the exception's toString, so both its class name and message are
            // fixed by this assertion.
            assertEquals(listOf("failed com.zalnelia.bluestack.error.NoAdError: No fill"), events)

            val video = RewardedVideo(activity)
            video.setPlacementId("/1234/smart-bid-banner")
            video.setRewardedVideoListener(object : RewardedVideoListener {
                override fun onRewardedVideoAppeared() {}
                override fun onRewardedVideoClicked() {}
                override fun onRewardedVideoClosed() {}
                override fun onRewardedVideoError(exception: Exception) { events += "rewarded failed $exception" }
                override fun onRewardedVideoLoaded() { events += "rewarded loaded" }
                override fun onUserRewardEarned(videoReward: VideoReward) {}
            })
            video.loadRewardedVideo(null)
            // The native failure is already in the list, so a second entry means the rewarded
            // callback has arrived.
            waitOnMain { events.size > 1 }
            // The rewarded load made the second house request.
            assertEquals(2L, house.count("/"))
            assertEquals("rewarded loaded", events.last())
        }
    }

    @Test
    fun aWonInfeedBidRendersThroughTheHeaderBiddingAdapter() {
        HouseAdServer.start().use { house ->
            var infeed: View? = null
            val factory = AdsFactory(activity)
            factory.setPlacementId("/1234/smart-bid-banner")
            factory.setInfeedListener(object : InfeedListener {
                override fun infeedDidFail(exception: Exception) { events += "failed $exception" }
                override fun infeedDidLoad(view: View, height: Int) { infeed = view; events += "loaded $height" }
            })
            factory.loadInfeed(InfeedFrame(320))
            var houseWebView: WebView? = null
            // The infeed path keeps its house view in mInfeedView rather than mBanner.
            waitOnMain { houseView(factory, "mInfeedView")?.let { findWebView(it) }?.also { houseWebView = it } != null }
            assertTrue(house.await("/", 1).query()["tgt"]!!.contains("sas_p=1.25;sas_c=EUR"))
            // Finished by hand, as in the banner bid test.
            shadowOf(houseWebView).webViewClient.onPageFinished(houseWebView, null)
            waitOnMain { events.isNotEmpty() }
            assertEquals(listOf("loaded 50"), events)
            activity.setContentView(infeed)
            // The rendered infeed carries the bid's markup, not the plain display-SDK banner's.
            assertTrue(shadowOf(findWebView(infeed!!)).lastLoadDataWithBaseURL.data.contains("Bidding banner ad"))
        }
    }
}
