/*
 * Robolectric tests drive the SDK's public entry points against local servers: DispatcherServer
 * serves the config and takes debug events, and HouseAdServer answers ad requests. Most tests open
 * a dispatcher in a use block, call initialisedActivity to initialise MobileAds and store the app
 * id, then load a format and block in waitOnMain until a listener reports. Events and
 * FullScreenEvents record callback names in the order they arrive, so the assertions compare whole
 * callback sequences rather than single flags. awaitTrackingTasks runs after every test.
 */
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
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import adserverstub.HouseAdServer
import android.view.View
import android.view.ViewGroup
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.listener.NativeListener
import com.zalnelia.bluestack.listener.RewardedVideoListener
import com.zalnelia.bluestack.models.VideoReward
import com.zalnelia.bluestack.util.Size
import com.zalnelia.bluestack.privacy.tcString
import android.preference.PreferenceManager
import com.zalnelia.bluestack.appopen.AppOpenAd
import com.zalnelia.bluestack.appopen.AppOpenAdListener
import com.zalnelia.bluestack.error.NoAdError
import com.zalnelia.bluestack.rewarded.Reward
import com.zalnelia.bluestack.rewarded.RewardedAd
import com.zalnelia.bluestack.rewarded.RewardedAdListener

@RunWith(RobolectricTestRunner::class)
class MobileAdsTest {
    /**
     * Runs after each test, so tracking tasks a test started are awaited before the next test
     * begins.
     */
    @After
    fun finishTrackingTasks() = awaitTrackingTasks()

    /**
     * A getter, so each use reads the application of the running Robolectric sandbox rather than
     * one captured when the instance was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Every wait in the class goes through here: listener lambdas write local variables and the
     * condition reads them back on each check.
     */
    private fun waitOnMain(condition: () -> Boolean) = waitOnMainLooper("the SDK's answers", condition)

    // The SDK starts once a sandbox: this test has one of its own, so the start it checks is the first there.
    @Test
    @Config(instrumentedPackages = ["com.zalnelia.bluestack.initialization"])
    fun initialisesWithTheConfigFromTheServerRunsTheNetworkInitialisersItNamesAndALoadFetchesTheExpiredConfigAgain() {
        // use closes the server when the block ends, even when an assertion inside it throws.
        DispatcherServer.start().use { server ->
            // The server hands out a config that has expired already.
            server.configLifetimeSeconds = -60
            // Stays null until the completion callback hands over the status, which is what the
            // wait below checks.
            var status: SDKInitializationStatus? = null
            MobileAds.initialize(context, "1234") { status = it }
            waitOnMain { status != null }

            // The config request is keyed by the app id in its path; the header checks show an
            // Expires header is sent and no android-id header is.
            val request = server.await("GET", "/v6.1.0/1234", "", 1)
            assertNotNull(request.header("Expires"))
            assertNull(request.header("android-id"))
            assertTrue(MobileAds.isInitialized())
            assertEquals(1234, DependencyProvider.dispatcherConfig!!.appId)
            // Each adapter reports READY or NOT_READY with a description; criteo is NOT_READY
            // because its class cannot be found, while the others are configured from the served
            // config, as the reads from each network's own SDK below show.
            val networks = status!!.mediationAdapterStatusMap
            assertEquals(AdapterState.READY, networks["mngPerf"]!!.state)
            assertEquals(AdapterState.NOT_READY, networks["criteo"]!!.state)
            assertEquals("Criteo class not found", networks["criteo"]!!.description)
            assertEquals(AdapterState.READY, networks["adMob"]!!.state)
            assertEquals(AdapterState.READY, networks["applovin"]!!.state)
            // The AppLovin, BidMachine and Prebid singletons are read back to prove the config
            // values reached each network, not only the SDK's status map.
            val appLovin = com.applovin.sdk.AppLovinSdk.getInstance(context).initializationConfiguration
            assertEquals("applovin-sdk-key", appLovin.sdkKey)
            assertEquals("max", appLovin.mediationProvider)
            assertEquals(AdapterState.READY, networks["bidmachine"]!!.state)
            assertEquals("bidmachine-source", io.bidmachine.BidMachine.getSourceId())
            assertEquals(AdapterState.READY, networks["prebid"]!!.state)
            assertEquals("prebid-account", org.prebid.mobile.PrebidMobile.getPrebidServerAccountId())
            assertEquals("https://prebid-server.test/status", org.prebid.mobile.PrebidMobile.getCustomStatusEndpoint())
            assertEquals("https://prebid-server.test/openrtb2/auction", org.prebid.mobile.PrebidMobile.getPrebidServerUrl())
            // Prebid must report the same OMID partner version as the bundled Omid library.
            assertEquals(com.iab.omid.library.madvertise.Omid.getVersion(), org.prebid.mobile.TargetingParams.getOmidPartnerVersion())

            // The served config has expired: a load fetches it again.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            InterstitialAd(activity, "/1234/interstitial").load()
            // Waits until a second config fetch arrives, then requires exactly two, so one load on
            // an expired config causes a single refetch, not several.
            waitOnMain { server.count("GET", "/v6.1.0/1234") > 1 }
            assertEquals(2, server.count("GET", "/v6.1.0/1234"))
        }
    }

    /** Loads once and waits for the answer: null when an ad has loaded, else the failure. */
    private fun InterstitialAd.loadAndWait(): Exception? {
        // Typed Any? so one variable can hold the marker string on success or the exception on
        // failure; the as? cast below turns the string into null.
        var answer: Any? = null
        setInterstitialAdListener(object : InterstitialAdListener {
            override fun onAdLoaded() { answer = "loaded" }
            override fun onAdFailedToLoad(exception: Exception) { answer = exception }
            override fun onAdDisplayed() {}
            override fun onAdFailedToDisplay(exception: Exception) {}
            override fun onAdDismissed() {}
            override fun onAdClicked() {}
        })
        load()
        waitOnMain { answer != null }
        return answer as? Exception
    }

    /**
     * Initialises with app id 1234 and waits until the SDK reports it is initialised, so any load
     * that follows finds a config in place.
     */
    private fun initialisedActivity(): Activity {
        MobileAds.initialize(context, "1234")
        waitOnMain { MobileAds.isInitialized() }
        // What initialisation stored for the app, in this test's preferences.
        AdSharedPreferences(context).setAppId("1234")
        // setup drives the activity through create, start and resume, so the ad formats get a live
        // activity to attach their views to.
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun aLoadSendsItsDebugEventToTheServer() {
        DispatcherServer.start().use { server ->
            InterstitialAd(initialisedActivity(), "/1234/banner").loadAndWait()

            // The first entry of the posted event array describes the load; the placement id
            // contains banner, yet the event still names the interstitial's creation method.
            val event = JSONObject(server.await("POST", "/v6.1.0/event/1234", "banner", 5000).body()).getJSONArray("event").getJSONObject(0)
            assertEquals("/1234/banner", event.getString("placementId"))
            assertEquals("createInterstitial", event.getString("method"))
        }
    }

    @Test
    fun aPlacementCappedByTheConfigIsRefusedUntilItsPeriodEnds() {
        // HouseAdServer serves the ads and keeps the requests it received, so a load refused by
        // the cap shows up as no new request.
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = initialisedActivity()
                val load = { InterstitialAd(activity, "/1234/capped").loadAndWait() }
                // Two requests a period of one second reach the ad server and load; the third is refused before it.
                assertNull(load())
                assertNull(load())
                assertTrue(load() is RequestCappedError)
                // Two loads each sent one request to the root path; the refused third sent none,
                // so the count is 2, not 3.
                assertEquals(2, ads.received.count { it.path() == "/" })
                // Sleeping 1100 ms, just past the one-second period, lets the cap reset, so the
                // fourth load is accepted and becomes the server's third request.
                Thread.sleep(1100)
                assertNull(load())
                assertEquals(3, ads.received.count { it.path() == "/" })
            }
        }
    }

    @Test
    fun anEmptyAppIdFails() {
        // No server runs here: status is read straight after initialize, so the test relies on the
        // callback having run before initialize returns for an empty id.
        var status: SDKInitializationStatus? = null
        MobileAds.initialize(context, "") { status = it }
        val mngPerf = status!!.mediationAdapterStatusMap["mngPerf"]!!
        assertEquals(AdapterState.NOT_READY, mngPerf.state)
        assertEquals("AppId can't be empty.", mngPerf.description)
    }

    // The mediation jobs: the config names the network adapter of each placement; the network
    // stand-ins answer "nofill-unit" with no fill.
    private class Events : InterstitialAdListener, RewardedVideoListener {
        /**
         * Both listener interfaces map onto the same names, so interstitial and rewarded tests
         * compare like sequences.
         */
        val seen = mutableListOf<String>()
        var reward: VideoReward? = null
        override fun onAdLoaded() { seen += "loaded" }
        override fun onAdFailedToLoad(exception: Exception) { seen += "failed" }
        override fun onAdDisplayed() { seen += "displayed" }
        override fun onAdFailedToDisplay(exception: Exception) { seen += "failedToDisplay" }
        override fun onAdDismissed() { seen += "dismissed" }
        override fun onAdClicked() { seen += "clicked" }
        override fun onRewardedVideoAppeared() { seen += "displayed" }
        override fun onRewardedVideoClicked() { seen += "clicked" }
        override fun onRewardedVideoClosed() { seen += "dismissed" }
        override fun onRewardedVideoError(exception: Exception) { seen += "failed" }
        override fun onRewardedVideoLoaded() { seen += "loaded" }
        override fun onUserRewardEarned(videoReward: VideoReward) { reward = videoReward; seen += "rewarded" }
    }

    /** The solid view the network stand-in shows over the activity; a tap closes it. */
    private fun Activity.tapShownAd() {
        // The last child of the content frame is the view added most recently, which is taken to
        // be the ad on show.
        val content = findViewById<ViewGroup>(android.R.id.content)!!
        content.getChildAt(content.childCount - 1).performClick()
        // Idling the main looper runs whatever the click posted, so clicked and dismissed are
        // recorded before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun loadInterstitial(activity: Activity, placement: String): Pair<InterstitialAd, Events> {
        // The property names the unit the networks answer with no fill; it is set before each load
        // so the waterfall test can count on it.
        System.setProperty("adnetwork.nofill", "nofill-unit")
        val events = Events()
        val ad = InterstitialAd(activity, placement)
        ad.setInterstitialAdListener(events)
        ad.load()
        // Returns after the first callback, whichever it is, so callers can see a failure as well
        // as a load.
        waitOnMain { events.seen.isNotEmpty() }
        return ad to events
    }

    private fun showsAndCloses(placement: String) {
        DispatcherServer.start().use {
            val activity = initialisedActivity()
            val (ad, events) = loadInterstitial(activity, placement)
            ad.show()
            // show does not report displayed at once, so the tap only happens once the ad is up.
            waitOnMain { "displayed" in events.seen }
            activity.tapShownAd()
            // The tap gives clicked then dismissed, after the loaded and displayed from load and
            // show.
            assertEquals(listOf("loaded", "displayed", "clicked", "dismissed"), events.seen)
        }
    }

    @Test
    fun mediationAdMobInterstitialLoadsAndShows() = showsAndCloses("/1234/admob")

    @Test
    fun mediationAdManagerInterstitialLoadsAndShows() = showsAndCloses("/1234/dfp")

    /**
     * Loads a banner for the placement and returns the network's own view found inside it, for the
     * caller to inspect.
     */
    private fun <T : View> bannerLoads(placement: String, networkView: Class<T>): T {
        DispatcherServer.start().use {
            val activity = initialisedActivity()
            val banner = BannerView(activity)
            activity.setContentView(banner)
            // Zero until onAdLoad reports the preferred height in dp; every banner placement here
            // reports 50.
            var height = 0
            banner.placementId = placement
            banner.bannerViewListener = object : BannerViewListener {
                override fun onAdLoad(preferredHeightDP: Int) { height = preferredHeightDP }
                override fun onAdFailToLoad(exception: Exception) {}
                override fun onAdFailToRefresh(exception: Exception) {}
                override fun onAdRefresh() {}
                override fun onAdClick() {}
                override fun onResize(size: Size) {}
            }
            banner.load()
            waitOnMain { height != 0 }
            assertEquals(50, height)
            // The network's view, inside the SDK's refreshable frame.
            var view: View = banner
            // Walks down through first children from the BannerView until a view of the requested
            // class appears; each view on the way must be a ViewGroup, or the cast throws.
            while (!networkView.isInstance(view)) view = (view as ViewGroup).getChildAt(0)
            // Returns from inside use, so the dispatcher is closed before the caller inspects the
            // view.
            return networkView.cast(view)
        }
    }

    @Test
    fun mediationAdMobBannerLoads() {
        val ad = bannerLoads("/1234/admob", com.google.android.gms.ads.AdView::class.java)
        assertEquals("admob-unit", ad.adUnitId)
        assertEquals(320, ad.adSize.width)
        assertEquals(1, ad.childCount)
    }

    @Test
    fun mediationAdManagerBannerLoads() {
        val ad = bannerLoads("/1234/dfp", com.google.android.gms.ads.admanager.AdManagerAdView::class.java)
        assertEquals("dfp-unit", ad.adUnitId)
        // The adaptive size is asked for the frame's width.
        assertEquals(320, ad.adSizes.single().width)
        assertEquals(1, ad.childCount)
    }

    private fun rewardedShowsAndRewards(placement: String) {
        DispatcherServer.start().use {
            val activity = initialisedActivity()
            val events = Events()
            // The older rewarded-video API: the placement and listener are set before
            // loadRewardedVideo, which is given null here.
            val rewarded = RewardedVideo(activity)
            rewarded.setPlacementId(placement)
            rewarded.setRewardedVideoListener(events)
            rewarded.loadRewardedVideo(null)
            waitOnMain { "loaded" in events.seen }
            // showRewardedVideo reports whether showing started; false would leave nothing for the
            // tap to close.
            assertTrue(rewarded.showRewardedVideo())
            activity.tapShownAd()
            // Clicks are left out of the comparison; the remaining callbacks must come in exactly
            // this order.
            assertEquals(listOf("loaded", "displayed", "rewarded", "dismissed"), events.seen.filter { it != "clicked" })
            assertEquals("coin", events.reward!!.type)
            assertEquals(1.0, events.reward!!.amount, 0.0)
        }
    }

    @Test
    fun mediationAdMobRewardedShowsAndRewards() = rewardedShowsAndRewards("/1234/admob")

    @Test
    fun mediationAdManagerRewardedShowsAndRewards() = rewardedShowsAndRewards("/1234/dfp")

    @Test
    fun mediationAdManagerNativeLoadsAndShows() {
        DispatcherServer.start().use {
            val activity = initialisedActivity()
            // AdsFactory loads native ads: placement, native listener and click listener are all
            // set before loadNative.
            val factory = AdsFactory(activity)
            var native: NativeObject? = null
            var clicks = 0
            factory.setPlacementId("/1234/dfp")
            factory.setNativeListener(object : NativeListener {
                override fun nativeObjectDidFail(exception: Exception) {}
                override fun nativeObjectDidLoad(nativeObject: NativeObject) { native = nativeObject }
            })
            factory.setClickListener { clicks++ }
            factory.loadNative()
            waitOnMain { native != null }
            assertEquals(listOf("Stand-in ad", "Open"), listOf(native!!.title, native!!.callToAction))
            // The app lays out the ad and registers its views; a tap on its call to action is a click.
            val container = com.zalnelia.bluestack.views.NativeContainer(activity)
            val media = android.widget.FrameLayout(activity)
            val icon = android.widget.ImageView(activity)
            val button = android.widget.Button(activity).apply { text = native!!.callToAction }
            container.addView(android.widget.LinearLayout(activity).apply { addView(icon); addView(media); addView(button) })
            activity.setContentView(container)
            // The container is registered together with the app's media, icon and call-to-action
            // views; after that, clicking the button reaches the factory's click listener.
            native!!.registerViewForInteraction(container, media, icon, button)
            button.performClick()
            waitOnMain { clicks == 1 }
            assertEquals(1, clicks)
        }
    }

    // A container reset after its views moved into a substitute parent keeps the app's view and drops the AdChoice.
    @Test
    fun aNativeContainerResetDropsTheAdChoiceThatMovedIntoItsSubstituteParent() {
        // No server is needed: this test drives NativeContainer directly.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = com.zalnelia.bluestack.views.NativeContainer(activity)
        val appView = View(activity)
        val adChoice = View(activity)
        container.addView(appView)
        container.addAdChoice(adChoice, 1)
        container.addSubParent(android.widget.FrameLayout(activity))
        container.resetContainer()
        // After the reset the container's children are exactly the app's view, in its original
        // position.
        assertEquals(listOf(appView), (0 until container.childCount).map { container.getChildAt(it) })
        // The AdChoice is still inside the substitute parent, but that parent is no longer
        // attached anywhere.
        assertNull((adChoice.parent as View).parent)
    }

    @Test
    fun mediationTheWaterfallHandsOverOnNoFillAndFailsWhenAllFail() {
        DispatcherServer.start().use {
            val activity = initialisedActivity()
            // Each load ends in one callback: the waterfall placement falls through to a network
            // that fills, while networks-nofill runs out and fails.
            assertEquals(listOf("loaded"), loadInterstitial(activity, "/1234/waterfall").second.seen)
            assertEquals(listOf("failed"), loadInterstitial(activity, "/1234/networks-nofill").second.seen)
            // An adapter the SDK does not know is passed over too.
            assertEquals(listOf("loaded"), loadInterstitial(activity, "/1234/unknown-first").second.seen)
        }
    }

    @Test
    fun mediationAppLovinBannerLoads() {
        val ad = bannerLoads("/1234/applovin", com.applovin.mediation.ads.MaxAdView::class.java)
        assertEquals("applovin-unit", ad.adUnitId)
        assertEquals(com.applovin.mediation.MaxAdFormat.BANNER, ad.format)
    }

    @Test
    fun mediationAppLovinInterstitialLoadsAndShows() = showsAndCloses("/1234/applovin")

    private class FullScreenEvents : RewardedAdListener, AppOpenAdListener {
        val seen = mutableListOf<String>()
        var reward: Reward? = null
        override fun onAdLoaded() { seen += "loaded" }
        // The failure text includes the exception, so an app-open failure can be compared with the
        // string of a newly built NoAdError.
        override fun onAdFailedToLoad(exception: Exception?) { seen += "failed $exception" }
        override fun onEarnedReward(earned: Reward?) { reward = earned; seen += "reward" }
        override fun onAdDisplayed() { seen += "displayed" }
        override fun onAdFailedToDisplay(exception: Exception) { seen += "failedToDisplay" }
        override fun onAdDismissed() { seen += "dismissed" }
        override fun onAdClicked() { seen += "clicked" }
    }

    // The rewarded and app-open formats load through each placement's mediation adapter; BidMachine
    // offers no app-open ad, and its reward carries no amount.
    @Test
    fun mediationRewardedAndAppOpenThroughTheMediationApi() {
        DispatcherServer.start().use {
            val activity = initialisedActivity()
            // Each placement is paired with the reward its network should grant; null marks
            // BidMachine, whose reward has no amount and which has no app-open ad.
            for ((placement, reward) in listOf("/1234/admob" to Reward(1.0, "coin"), "/1234/dfp" to Reward(1.0, "coin"),
                    "/1234/applovin" to Reward(1.0, "coin"), "/1234/bidmachine" to null)) {
                val rewarded = RewardedAd(activity, placement)
                val events = FullScreenEvents()
                rewarded.rewardedAdListener = events
                rewarded.load()
                waitOnMain { events.seen.isNotEmpty() }
                rewarded.show()
                // The tap closes the ad; the sequence checked next puts clicked before reward and
                // reward before dismissed.
                activity.tapShownAd()
                // The placement is the assertion message, so a failure names the network that
                // broke.
                assertEquals(placement, listOf("loaded", "displayed", "clicked", "reward", "dismissed"), events.seen)
                assertEquals(placement, reward, events.reward)

                val appOpen = AppOpenAd(placement)
                val appOpenEvents = FullScreenEvents()
                appOpen.appOpenAdListener = appOpenEvents
                appOpen.load(activity)
                waitOnMain { appOpenEvents.seen.isNotEmpty() }
                if (reward == null) {
                    // For BidMachine the app-open load fails with no ad, so continue skips the
                    // foreground show for that placement.
                    assertEquals(listOf("failed ${NoAdError()}"), appOpenEvents.seen)
                    continue
                }
                // The app comes to the foreground; the ad shows over it.
                val foreground = Robolectric.buildActivity(Activity::class.java).setup().get()
                appOpen.show(foreground)
                foreground.tapShownAd()
                assertEquals(placement, listOf("loaded", "displayed", "clicked", "dismissed"), appOpenEvents.seen)
            }
        }
    }

    @Test
    fun mediationBidMachineBannerLoads() {
        val ad = bannerLoads("/1234/bidmachine", io.bidmachine.banner.BannerView::class.java)
        assertEquals(320, ad.adSize.width)
    }

    @Test
    fun mediationBidMachineInterstitialLoadsAndShows() = showsAndCloses("/1234/bidmachine")

    @Test
    fun mediationWithNoConsentTheGoogleRequestsAskForNonPersonalisedAds() {
        // Consent is read from default shared preferences under IABTCF_TCString, the key the IAB
        // TCF standard uses.
        val cmp = PreferenceManager.getDefaultSharedPreferences(context)
        val npa = com.google.ads.mediation.admob.AdMobAdapter::class.java
        // With an empty-set consent string, both Google formats carry npa set to "1" in the AdMob
        // adapter's network extras.
        cmp.edit().putString("IABTCF_TCString", tcString(emptySet(), emptySet())).commit()
        // bannerLoads opens its own dispatcher each time, so every call is a fresh initialise and
        // load that reads the consent stored at that moment.
        assertEquals("1", bannerLoads("/1234/admob", com.google.android.gms.ads.AdView::class.java).request.getNetworkExtrasBundle(npa).getString("npa"))
        assertEquals("1", bannerLoads("/1234/dfp", com.google.android.gms.ads.admanager.AdManagerAdView::class.java).request.getNetworkExtrasBundle(npa).getString("npa"))

        // With this consent string the AdMob request carries no extras bundle for the adapter at
        // all.
        cmp.edit().putString("IABTCF_TCString", tcString(setOf(1), setOf(755))).commit()
        assertNull(bannerLoads("/1234/admob", com.google.android.gms.ads.AdView::class.java).request.getNetworkExtrasBundle(npa))
    }
}
