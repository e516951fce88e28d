/*
 * Runs banner, interstitial, native and rewarded ads through the Unity bridge classes inside a
 * UnityPlayerActivity, and checks what each one reports to the game's listener. Before each test
 * the dispatcher server and the house ad server start and the SDK is initialised for app 1234.
 * After each test, tracking tasks are awaited and both servers are closed. Every listener appends
 * labels to heard, and waitOnMain pumps the main looper until a condition on heard holds.
 * Robolectric neither loads pages nor launches activities, so the tests fire onPageFinished on the
 * ad's WebView and build the started ad activity from its intent themselves.
 */
package com.zalnelia.bluestack.unity

import com.zalnelia.bluestack.waitOnMainLooper
import android.location.Location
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
import com.zalnelia.bluestack.awaitTrackingTasks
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
import android.content.Intent
import com.zalnelia.bluestack.rewarded.Reward
import com.zalnelia.bluestack.unity.rewarded.UnityRewardedAdListener
import com.zalnelia.bluestack.unity.rewarded.UnityRewardedVideoAd
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The game's ads through the Unity bridge, against the config stand-in, which names the house
 * adapter (mngperf) for each placement; the house ad-server stand-in answers. The placement
 * "/1234/nofill" has no ad on the house network, so each load of it ends in its failure.
 * The SDK starts once a sandbox: this class gets a sandbox of its own by naming its package for
 * instrumentation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zalnelia.bluestack.unity"])
class UnityAdsTest {
    private lateinit var server: DispatcherServer
    private lateinit var ads: HouseAdServer
    private lateinit var activity: UnityPlayerActivity
    /**
     * Copy-on-write, so the test can read it while callbacks append.
     */
    private val heard = CopyOnWriteArrayList<String>()

    private fun waitOnMain(condition: () -> Boolean) = waitOnMainLooper(heard, condition)

    @Before
    fun startTheSdkInThePlayer() {
        // Opened here and closed in stopTheServer, so each test gets fresh servers.
        server = DispatcherServer.start()
        ads = HouseAdServer.start()
        val context = RuntimeEnvironment.getApplication()
        MobileAds.initialize(context, "1234")
        // Loads begin only once the SDK reports itself initialised.
        waitOnMain { MobileAds.isInitialized() }
        // The app id that the event path /v6.1.0/event/1234 carries.
        AdSharedPreferences(context).setAppId("1234")
        // The game's activity, created, started and resumed through setup; every ad is attached to
        // it.
        activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
    }

    @After
    fun stopTheServer() {
        // Tracking tasks are awaited first, while the servers still answer.
        awaitTrackingTasks()
        server.close()
        ads.close()
    }

    private fun banner() = UnityBannerAd(activity, BannerListenerRecord(heard))

    /**
     * A fresh interstitial on each call. Its listener maps each callback to a label, and a display
     * failure carries no message.
     */
    private fun interstitial() = UnityInterstitialAd(activity, object : UnityInterstitialAdListener {
        override fun onInterstitialDidShown() { heard += "shown" }
        override fun onInterstitialDisappear() { heard += "closed" }
        override fun onInterstitialClicked() { heard += "clicked" }
        override fun onInterstitialDidFail(error: UnityBlueStackError) { heard += "failed: ${error.errorMessage}" }
        override fun onInterstitialDidLoaded() { heard += "loaded" }
        override fun onAdFailedToDisplay(error: UnityBlueStackError) { heard += "display failed" }
    })

    /**
     * The native listener's labels; closed is what destroy reports.
     */
    private fun native() = UnityNativeAd(activity, object : UnityNativeAdListener {
        override fun onNativeAdDidLoad() { heard += "loaded" }
        override fun onNativeAdDidFail(error: UnityBlueStackError) { heard += "failed: ${error.errorMessage}" }
        override fun onNativeAdClose() { heard += "closed" }
        override fun onNativeAdPerformedClick() { heard += "clicked" }
        override fun onNativeAdRecordedImpression() { heard += "impression" }
    })

    @Test
    fun aBannerLoadSendsTheGamesTargetingAndItsFailureReachesTheGame() {
        val where = Location("gps").apply { latitude = 48.85; longitude = 2.35 }
        // Age 30, female, the location, consent flag 1, language fr, keyword racing and a page URL
        // go into the game's request options.
        val options = UnityRequestOptions(activity, 30, Gender.GenderFemale, where, 1, "fr", "racing", "https://game.example/level/3")
        // The nofill placement makes the load fail, yet the createBanner event with the targeting
        // is still posted.
        banner().apply { createBannerAd("/1234/nofill", 1, true); load(options.getRequestOptions()) }
        waitOnMain { heard.isNotEmpty() }
        assertEquals(listOf("failed: No fill"), heard)

        // Waits for the createBanner event posted for app 1234 and takes its event array.
        val events = JSONObject(server.await("POST", "/v6.1.0/event/1234", "createBanner", 5000).body()).getJSONArray("event")
        // The batch may hold other events, so the first one whose method is createBanner is
        // picked.
        val sent = (0 until events.length()).map { events.getJSONObject(it) }.first { it.getString("method") == "createBanner" }
        val targeting = sent.getJSONObject("preferences")
        assertEquals("/1234/nofill", sent.getString("placementId"))
        assertEquals(listOf("fr", "racing"), listOf(targeting.getString("language"), targeting.getString("keyword")))
        // Consent flag 1 sends the location as given; with no consent string the age and gender stay on the device.
        assertEquals(48.85, targeting.getJSONObject("location").getDouble("lat"), 0.0)
        // Gender arrives as U rather than female, and no age key is present.
        assertEquals(listOf(false, "U"), listOf(targeting.has("age"), targeting.getString("gender")))
    }

    @Test
    fun anInterstitialThatFailsToLoadIsNotReadyAndItsShowFails() {
        val ad = interstitial()
        ad.create("/1234/nofill")
        ad.load(null)
        waitOnMain { heard.isNotEmpty() }
        assertFalse(ad.isReady())
        // Showing after a failed load reports a second failure instead of opening anything.
        ad.show()
        // The house ad server was asked and had no ad.
        assertEquals(listOf("failed: No fill", "failed: Interstitial ad isn't ready"), heard)
        // Exactly one request reached the house ad server's root path: the load asked once, and
        // show did not ask again.
        assertEquals(1, ads.received.count { it.path() == "/" })
    }

    @Test
    fun aNativeAdThatFailsToLoadKeepsItsEmptyAssetsAndClosesOnce() {
        val ad = native()
        ad.create("/1234/nofill")
        ad.load(null)
        waitOnMain { heard.isNotEmpty() }
        assertEquals(listOf("", "http://", "http://", 0), listOf(ad.getTitle(), ad.getAdIconUrl(), ad.getClickUrl(), ad.getBadgeBytes().size))
        // A click on a native ad that failed to load reports nothing.
        ad.performClick()
        ad.destroy()
        // The second destroy adds nothing: closed appears once.
        ad.destroy()
        assertEquals(listOf("failed: No fill", "closed"), heard)
    }

    @Test
    fun theGamesDebugSwitchShowsTheSdksLogs() {
        DebugLog.setDebugEevent(false)
        val ad = banner().apply { createBannerAd("/1234/nofill", 1, true) }
        // The game's switch, set after the banner exists, governs the SDK's debug logging from
        // then on.
        UnityMobileAds.isDebugModeEnabled = true
        // Cleared so that only the logs of the following hide count.
        ShadowLog.clear()
        ad.hide()
        // With the switch on, hide logs the message hide at DEBUG level.
        assertTrue(ShadowLog.getLogs().any { it.type == Log.DEBUG && it.msg == "hide" })

        UnityMobileAds.isDebugModeEnabled = false
        ShadowLog.clear()
        ad.hide()
        // With the switch off, nothing with that message is logged at any level.
        assertTrue(ShadowLog.getLogs().none { it.msg == "hide" })
    }

    /** Starts the full-screen activity the ad asked for. */
    private fun startedAdActivity(): android.app.Activity {
        var intent: Intent? = null
        // The intent is kept across polls, because nextStartedActivity hands each started intent
        // out once.
        waitOnMain { intent != null || shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        @Suppress("UNCHECKED_CAST")
        val adActivity = Class.forName(intent!!.component!!.className) as Class<android.app.Activity>
        // Robolectric does not launch it, so it is built from the intent and set up by hand.
        return Robolectric.buildActivity(adActivity, intent).setup().get()
    }

    @Test
    fun aLoadedBannerTellsTheGameItsSizeAndSitsAtItsPosition() {
        val ad = UnityBannerAd(activity, BannerListenerRecord(heard))
        ad.createBannerAd("/1234/housebanner", 1, true)
        // The arguments are height 50, then width 320, which the load reports as loaded 320 x 50.
        ad.setSize("BANNER", 50, 320)
        ad.load()
        // The house banner's page loads in its web view (Robolectric's web view does not load pages).
        val factory = ad.getBannerView()!!.adsFactory!!
        var webView: android.webkit.WebView? = null
        waitOnMain {
            // Reads AdsFactory's private mCurrentAdapter by reflection, then that adapter's
            // mBanner. Both are null until the adapter has built its banner, and the web view is
            // the first child of the banner's first child.
            val adapter = com.zalnelia.bluestack.AdsFactory::class.java.getDeclaredField("mCurrentAdapter").apply { isAccessible = true }.get(factory)
            val house = adapter?.javaClass?.getDeclaredField("mBanner")?.apply { isAccessible = true }?.get(adapter) as android.view.ViewGroup?
            webView = (house?.getChildAt(0) as android.view.ViewGroup?)?.getChildAt(0) as android.webkit.WebView?
            webView != null
        }
        // Fires the page load by hand; only then does the banner report loaded.
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        // Stops on loaded or failed alike, so a failure shows in the assertion below rather than
        // as a timeout.
        waitOnMain { heard.any { it.startsWith("loaded") || it.startsWith("failed") } }
        assertEquals("loaded 320 x 50", heard.first())
        val bannerView = ad.getBannerView()!!
        val container = bannerView.parent as android.view.View
        // The banner sits in a container that was added straight to the activity's content view.
        assertSame(activity.findViewById<android.view.ViewGroup>(android.R.id.content), container.parent)
        val place = container.layoutParams as android.widget.FrameLayout.LayoutParams
        // The container is placed at the bottom of the content, centred horizontally.
        assertEquals(android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL, place.gravity)
        assertTrue(bannerView.childCount > 0)

        // A tap that leads the page to its landing reaches the game as a click.
        val now = android.os.SystemClock.uptimeMillis()
        // Down then up at (5, 5) make the tap; the URL override that follows is the page's
        // navigation to its landing.
        webView!!.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        webView!!.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
        // The landing URL is built from the house ad server's base URL, which is held in its
        // system property.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, System.getProperty(HouseAdServer.URL_PROPERTY) + "landing/banner")
        waitOnMain { "clicked" in heard }
        ad.destroy()
    }

    @Test
    fun anInterstitialLoadsIsReadyShowsAndCloses() {
        val ad = interstitial()
        ad.create("/1234/houseinterstitial")
        ad.load(null)
        waitOnMain { "loaded" in heard }
        assertTrue(ad.isReady())
        ad.show()
        val adActivity = startedAdActivity()
        // Breadth-first search: each level is made of the children of the previous level's groups,
        // and the sequence ends at the first empty level. The first WebView in level order is
        // taken.
        val webView = adActivity.findViewById<android.view.View>(android.R.id.content).let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<android.webkit.WebView>().first()
        }
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        waitOnMain { "shown" in heard }
        // Back closes the ad activity, which reports closed.
        adActivity.onBackPressed()
        waitOnMain { "closed" in heard }
        // A shown interstitial is spent: it is not ready until a new load.
        assertFalse(ad.isReady())
        ad.destroy()
        assertEquals(listOf("loaded", "shown", "closed"), heard)
    }

    @Test
    fun aNativeAdHandsTheGameItsAssetsAndRecordsClickAndImpression() {
        // The game marks itself as a cross-platform client before its first native ad.
        CrossPlatformClientSetup(activity).setPlatformPref()
        val ad = native()
        ad.create("/1234/native")
        ad.load(null)
        // Stops on a failure too, so the next assertion shows it.
        waitOnMain { "loaded" in heard || heard.any { it.startsWith("failed") } }
        assertEquals("loaded", heard.first())
        // Title, body and call-to-action are all non-empty.
        for (asset in listOf(ad.getTitle(), ad.getBodyText(), ad.getCTAText())) assertNotEquals("", asset)
        // Image URLs point at the local house ad server on 127.0.0.1.
        for (url in listOf(ad.getAdIconUrl(), ad.getAdCoverImageUrl())) assertTrue(url, url.startsWith("http://127.0.0.1"))
        // The badge reaches the game as PNG bytes.
        assertEquals(listOf(0x89.toByte(), 'P'.code.toByte()), ad.getBadgeBytes().take(2))

        // The impression and the click are recorded on request and reach the game in that order.
        ad.recordImpression()
        waitOnMain { "impression" in heard }
        ad.performClick()
        waitOnMain { "clicked" in heard }
        // Destroy reports closed, the last label.
        ad.destroy()
        assertEquals(listOf("loaded", "impression", "clicked", "closed"), heard)
    }

    @Test
    fun aRewardedVideoLoadsShowsRewardsTheGameAndCloses() {
        // Captures the reward the listener receives, to compare after the show.
        var reward: Reward? = null
        val ad = UnityRewardedVideoAd(activity, object : UnityRewardedAdListener {
            override fun onRewardedVideoAppeared() { heard += "appeared" }
            override fun onRewardedVideoClicked() { heard += "clicked" }
            override fun onRewardedVideoClosed() { heard += "closed" }
            override fun onRewardedVideoLoaded() { heard += "loaded" }
            override fun onRewardedVideoError(error: UnityBlueStackError?) { heard += "error: ${error?.errorMessage}" }
            override fun onAdFailedToDisplay(error: UnityBlueStackError?) { heard += "display failed" }
            override fun onUserRewardEarned(earned: Reward?) { heard += "reward"; reward = earned }
        })
        assertFalse(ad.isReady())
        // Show before create and load fails at once with an error. removeAt takes that error off
        // the list so the final check starts clean.
        ad.show()
        assertEquals("error: Rewarded ad isn't ready", heard.removeAt(0))

        ad.create("/1234/rewarded")
        ad.load(null)
        waitOnMain { "loaded" in heard }
        assertTrue(ad.isReady())
        ad.show()
        val adActivity = startedAdActivity()
        // The reward arrives while the ad activity is up, before it is closed.
        waitOnMain { "reward" in heard }
        // Reward equality: an amount of 10.0 of type coins.
        assertEquals(Reward(10.0, "coins"), reward)
        adActivity.onBackPressed()
        waitOnMain { "closed" in heard }
        // The sequence has no clicked: appeared comes first, then reward, then closed.
        assertEquals(listOf("loaded", "appeared", "reward", "closed"), heard)
        ad.destroy()
    }
}
