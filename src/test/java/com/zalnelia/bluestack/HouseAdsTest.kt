/*
 * Runs the SDK's ad formats end to end against a local ad server and config server: rewarded and
 * legacy rewarded video, app-open, banner, interstitial, native, infeed and thumbnail. Each test
 * opens both servers with use, so they close even when an assertion fails. It then starts the SDK
 * through adSdkActivity, loads a placement under app 1234 and pumps the main looper with
 * waitOnMain until listener events or server request counts arrive. Callbacks append to the shared
 * events list, which tests compare in order, and the tests reach private SDK state by reflection.
 */
package com.zalnelia.bluestack

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.MediaItem
import adserverstub.HouseAdServer
import com.zalnelia.bluestack.appopen.AppOpenAd
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.error.NoAdError
import com.zalnelia.bluestack.appopen.AppOpenAdListener
import com.zalnelia.bluestack.renderer.fullscreen.AdActivity
import com.zalnelia.bluestack.renderer.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.renderer.vast.config.VastTracker
import com.zalnelia.bluestack.renderer.vast.services.VastTrackerService
import com.zalnelia.bluestack.renderer.vast.views.VastView
import com.zalnelia.bluestack.rewarded.Reward
import com.zalnelia.bluestack.rewarded.RewardedAd
import com.zalnelia.bluestack.rewarded.RewardedAdListener
import com.zalnelia.bluestack.sdk.appsfire.util.UiUtils
import com.zalnelia.bluestack.sdk.appsfire.view.NativeAdLayout
import com.zalnelia.bluestack.sdk.listener.NativeAdListener
import com.zalnelia.bluestack.sdk.perf.nativead.NativeAd
import com.zalnelia.bluestack.sdk.perf.nativead.NativeAdActivity
import com.zalnelia.bluestack.sdk.perf.nativead.PerfNativeAd
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler
import dispatcherstub.DispatcherServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

// House ads through the SDK's public formats, against the config and ad-server stand-ins.
@RunWith(RobolectricTestRunner::class)
class HouseAdsTest {
    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun finishTrackingTasks() = awaitTrackingTasks()

    /**
     * The callback log in arrival order, with entries such as loaded, displayed, or failed
     * followed by the exception. Because it is a copy-on-write list, a wait condition can iterate
     * it while a callback appends without a ConcurrentModificationException.
     */
    private val events = CopyOnWriteArrayList<String>()

    /**
     * Passes events as the heard text, so a wait that times out prints what the listener received.
     */
    private fun waitOnMain(condition: () -> Boolean) = waitOnMainLooper(events, condition)

    /**
     * Each call returns a new listener that appends a fixed word per callback. The failure
     * callbacks also add the exception's text.
     */
    private fun appOpenRecord() = object : AppOpenAdListener {
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdFailedToLoad(exception: Exception?) { events += "failed $exception" }
        override fun onAdDisplayed() { events += "displayed" }
        override fun onAdFailedToDisplay(exception: Exception) { events += "failed to display $exception" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdClicked() { events += "clicked" }
    }

    /** Starts the full-screen activity the ad asked for. */
    private fun startedAdActivity(activity: Activity): Activity {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first one is kept in intent.
        // waitOnMainLooper evaluates the condition once more after its loop, and the intent !=
        // null check stops that final call from polling again and getting null.
        waitOnMain { intent != null || shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        // Robolectric does not launch the intent, so the test builds the activity from it and runs
        // it to resumed with setup. The class is always AdActivity, whatever component the intent
        // names.
        return Robolectric.buildActivity(AdActivity::class.java, intent).setup().get()
    }

    /** Starts the SDK, loads the app-open ad of the placement and shows it: the ad's screen. */
    private fun shownAppOpen(placement: String): Activity {
        val activity = adSdkActivity()
        val appOpen = AppOpenAd(placement)
        appOpen.appOpenAdListener = appOpenRecord()
        appOpen.load(activity)
        // show is called only after the listener has heard loaded.
        waitOnMain { "loaded" in events }
        appOpen.show(activity)
        return startedAdActivity(activity)
    }

    /** Draws the ad until its impression, hides it right after while the screen goes on drawing, and gives the viewability report (3 s later). */
    private fun HouseAdServer.viewabilityOfAdHiddenAfterItsImpression(hidden: View, drawn: View): Map<String, String> {
        // Robolectric draws nothing by itself, so each wait round dispatches onDraw to drawn's
        // tree observer. The first wait ends at exactly one impression.
        waitOnMain {
            drawn.viewTreeObserver.dispatchOnDraw()
            count("/track/impression") == 1L
        }
        // The view is hidden right after the impression. Draws go on until exactly one viewability
        // report has arrived, and that report's query is returned.
        hidden.visibility = View.INVISIBLE
        waitOnMain {
            drawn.viewTreeObserver.dispatchOnDraw()
            count("/track/viewability") == 1L
        }
        return await("/track/viewability", 1).query()
    }

    /** The SDK's measurement session of the video on the ad's screen: its state, then the verification scripts it holds. */
    private fun measurement(adActivity: Activity): List<Any?> {
        val root = adActivity.findViewById<View>(android.R.id.content)!!
        // The sessions sit in the private mStaticAds list of OMHandler's instance, which the test
        // reads by reflection.
        val sessions = OMHandler::class.java.getDeclaredField("mStaticAds").apply { isAccessible = true }.get(OMHandler.getInstance()) as List<*>
        // single picks the one session whose adView is, by identity, a view in this activity's
        // content. It fails if no session or more than one matches.
        val session = sessions.single { s -> root.findAll { it === s.field("adView") }.isNotEmpty() }
        // Returns the session's sessionState followed by its verificationScripts as strings, the
        // same shape as the measured property.
        return listOf(session.field("sessionState"), (session.field("verificationScripts") as List<*>).map { it.toString() })
    }

    /** The session has measured its impression (state 30) and holds the rewarded VAST creative's declared verification script. */
    private val measured get() = listOf(30, listOf("${System.getProperty(HouseAdServer.URL_PROPERTY)}om/verification.js of house-verifier with check=1"))

    /**
     * A pre-order search: the view itself if it matches, then each child's matches in child order,
     * so a parent always comes before its descendants. A view that is not a ViewGroup yields
     * itself or nothing.
     */
    private fun View.findAll(predicate: (View) -> Boolean): List<View> =
        (if (predicate(this)) listOf(this) else emptyList()) +
            ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).findAll(predicate) } } ?: emptyList())

    /**
     * The rewarded placement answers with a wrapper, so load, playback and tracking run through
     * both wrapper and inline VAST.
     */
    @Test
    fun rewardedPlaysTheWrappedVastVideoFiresItsTrackersAndRewardsAtTheEnd() {
        // Only the ad server is named, because its request log and counts are checked; the config
        // server only needs to run.
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                // Set by onEarnedReward; the wait below ends on it.
                var reward: Reward? = null
                // The placement's app 1234 is the app adSdkActivity starts the SDK for.
                val rewarded = RewardedAd(activity, "/1234/rewarded")
                rewarded.rewardedAdListener = object : RewardedAdListener {
                    override fun onAdLoaded() { events += "loaded" }
                    override fun onAdFailedToLoad(exception: Exception) { events += "failed $exception" }
                    // The third quartile is tracked at three quarters of the video, well before its end.
                    override fun onEarnedReward(earned: Reward?) { events += "reward after ${ads.count("/track/vast/thirdQuartile")} third quartile"; reward = earned }
                    override fun onAdDisplayed() { events += "displayed" }
                    override fun onAdFailedToDisplay(exception: Exception) { events += "failed to display $exception" }
                    override fun onAdDismissed() { events += "dismissed" }
                    override fun onAdClicked() { events += "clicked" }
                }
                rewarded.load()
                waitOnMain { "loaded" in events }
                // The first request to the ad server root carries the placement's last path
                // segment, rewarded, as s.
                val request = ads.await("/", 1).query()
                assertEquals("rewarded", request["s"])
                // By the time the ad has loaded, the inline creative behind the wrapper has been
                // fetched once.
                ads.await("/creatives/rewarded-inline.xml", 1)

                rewarded.show()
                val adActivity = startedAdActivity(activity)
                // The video plays, not the Flash VPAID file nearer to the ad's size, which no player here can play.
                val video = adActivity.findViewById<View>(android.R.id.content)!!.findAll { it is VastView }.single()
                // The test reaches the preloader's media item through two private fields, and its
                // URI must end with the mp4 file.
                assertTrue((video.field("mediaPreloader").field("mediaItem") as MediaItem).uri.endsWith("/creatives/rewarded.mp4"))
                // The wait advances the main looper, on which the video plays, until the reward is
                // earned.
                waitOnMain { reward != null }
                assertEquals(Reward(10.0, "coins"), reward)
                // The SDK measures the video with the creative's declared verification script.
                assertEquals(measured, measurement(adActivity))
                // Both the inline trackers and the wrapper's own ones (wrapper-impression,
                // wrapper-firstQuartile) must be hit. The loop checks that each arrived, not the
                // order in which they arrived.
                for (event in listOf("impression", "wrapper-impression", "start", "firstQuartile", "wrapper-firstQuartile", "midpoint", "thirdQuartile", "complete")) {
                    ads.await("/track/vast/$event", 3000)
                }
                // The exact list also shows there was no click, failure or dismissal, and that the
                // reward came after one thirdQuartile tracker call.
                assertEquals(listOf("loaded", "displayed", "reward after 1 third quartile"), events)

                // A back press dismisses the ad, and the activity is finishing once dismissed has
                // been heard.
                adActivity.onBackPressed()
                waitOnMain { "dismissed" in events }
                assertTrue(adActivity.isFinishing)
            }
        }
    }

    /**
     * Checks that destroying the ad frees the preloaded video, not merely that it closes the
     * screen.
     */
    @Test
    fun destroyingAShownRewardedVastAdReleasesTheVideoItPreloaded() {
        HouseAdServer.start().use {
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                val rewarded = RewardedAd(activity, "/1234/rewarded")
                rewarded.rewardedAdListener = object : RewardedAdListener {
                    override fun onAdLoaded() { events += "loaded" }
                    override fun onAdFailedToLoad(exception: Exception) { events += "failed $exception" }
                    override fun onEarnedReward(earned: Reward?) {}
                    override fun onAdDisplayed() {}
                    override fun onAdFailedToDisplay(exception: Exception) {}
                    override fun onAdDismissed() {}
                    override fun onAdClicked() {}
                }
                rewarded.load()
                waitOnMain { "loaded" in events }
                rewarded.show()
                val adActivity = startedAdActivity(activity)
                val video = adActivity.findViewById<View>(android.R.id.content)!!.findAll { it is VastView }.single()
                // The preloader is read from the VastView's private field, so the same object can
                // be checked after destroy.
                val preloader = video.field("mediaPreloader") as ExoPlayerPreloader
                // While the ad is shown, the preloader can still build a player for its video.
                assertNotNull(preloader.createExoPlayer(adActivity))

                rewarded.destroy()
                // Runs anything destroy posted to the main looper before the check.
                shadowOf(Looper.getMainLooper()).idle()
                // The released preloader no longer holds the video, so no player can be built from it.
                assertNull(preloader.createExoPlayer(adActivity))
            }
        }
    }

    /**
     * Calls the tracker service directly, with no ad loaded, so only the URL substitution is
     * tested.
     */
    @Test
    fun aRepeatableVastTrackerSendsEachCallsPlayheadAndTheEncodedMediaUrl() {
        HouseAdServer.start().use { ads ->
            val base = System.getProperty(HouseAdServer.URL_PROPERTY)
            // A single tracker created with the true flag. Its URL holds the CONTENTPLAYHEAD and
            // ASSETURI macros, which the service fills in.
            val pause = listOf(VastTracker("${base}track/vast/pause?t=[CONTENTPLAYHEAD]&asset=[ASSETURI]", true))
            // The media URL has its own query, which must survive intact inside the tracker's
            // asset parameter.
            val media = "${base}creatives/rewarded.mp4?w=640&h=360"
            for (sent in 1..2) {
                // The same tracker list is sent twice, at playheads 1000 and 2000.
                VastTrackerService.getInstance().sendTrackingEvents(pause, null, sent * 1000, media, null, null)
                // Each send is awaited before the next one, so the recorded calls come in playhead
                // order.
                waitOnMain { ads.count("/track/vast/pause") == sent.toLong() }
            }
            val calls = ads.received.filter { "/track/vast/pause" in it.path() }.map { it.query() }
            // The playhead is written as hours:minutes:seconds:milliseconds, so 2000 becomes
            // 00:00:02:000.
            assertEquals(listOf("00:00:01:000", "00:00:02:000"), calls.map { it["t"] })
            // Decoding the asset parameter gives back the whole media URL, including ?w=640&h=360.
            // That shows it was encoded when inserted; otherwise its & would have split into
            // separate parameters.
            assertEquals(listOf(media, media), calls.map { it["asset"] })
        }
    }

    @Test
    fun appOpenShowsFullScreenUnderItsHeaderAndIsDismissedOnClose() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val adActivity = shownAppOpen("/1234/appopen")
                // s carries appopen, the last segment of the placement.
                assertEquals("appopen", ads.await("/", 1).query()["s"])
                val root: View = adActivity.findViewById<View>(android.R.id.content)!!
                val webView = root.findAll { it is WebView }.single() as WebView
                // The creative is loaded into the web view as data with a base URL, which the
                // shadow records.
                waitOnMain { shadowOf(webView).lastLoadDataWithBaseURL != null }
                // The loaded HTML contains the creative's text.
                assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data, shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Play the next level now"))
                // The page has loaded.
                shadowOf(webView).webViewClient.onPageFinished(webView, null)
                // Robolectric's web view runs no page, so onPageFinished is called by hand above,
                // and displayed is awaited after it.
                waitOnMain { "displayed" in events }
                // On screen for its viewability period: the impression, then the viewable time.
                waitOnMain {
                    webView.viewTreeObserver.dispatchOnDraw()   // the screen draws its frames
                    ads.count("/track/impression") == 1L && ads.count("/track/viewability") == 1L
                }
                val viewability = ads.await("/track/viewability", 1).query()
                // The reported visible time is at least 1 second, since the ad stayed on screen
                // the whole time.
                assertTrue(viewability.toString(), viewability["visible"]!!.toFloat() >= 1f)
                // The header bar closes the ad.
                val header = root.findAll { it.hasOnClickListeners() }.first()
                header.performClick()
                waitOnMain { "dismissed" in events }
                // Closing finishes the ad's activity.
                assertTrue(adActivity.isFinishing)
            }
        }
    }

    @Test
    fun appOpenHiddenAfterItsImpressionReportsOnlyTheTimeItWasVisible() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val adActivity = shownAppOpen("/1234/appopen")
                val root: View = adActivity.findViewById<View>(android.R.id.content)!!
                // single fails if the screen holds anything other than one web view.
                val webView = root.findAll { it is WebView }.single() as WebView
                waitOnMain { shadowOf(webView).lastLoadDataWithBaseURL != null }
                // The page finish is called by hand because Robolectric's web view loads no pages.
                shadowOf(webView).webViewClient.onPageFinished(webView, null)
                // The whole content is hidden while the web view keeps receiving draws.
                val viewability = ads.viewabilityOfAdHiddenAfterItsImpression(root, webView)
                // visible stays under 2 seconds while total reaches at least 3, so time after
                // hiding is counted in total but not in visible.
                assertTrue(viewability.toString(), viewability["visible"]!!.toFloat() < 2f && viewability["total"]!!.toFloat() >= 3f)
            }
        }
    }

    @Test
    fun placementsWithoutAPlayableAdFailToLoadAndCanLoadAgain() {
        // The model and brand set here are read back from the ad request below. Robolectric resets
        // ShadowBuild between tests.
        ShadowBuild.setModel("Pixel 8 Pro")
        ShadowBuild.setBrand("Good Phones")
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val rewarded = RewardedAd(adSdkActivity(), "/1234/nofill")
                var error: Exception? = null
                rewarded.rewardedAdListener = object : RewardedAdListener {
                    override fun onAdLoaded() { events += "loaded" }
                    // error is a local var, so the listener can set it and the test can clear it
                    // between loads.
                    override fun onAdFailedToLoad(exception: Exception) { error = exception }
                    override fun onEarnedReward(earned: Reward?) {}
                    override fun onAdDisplayed() {}
                    override fun onAdFailedToDisplay(exception: Exception) {}
                    override fun onAdDismissed() {}
                    override fun onAdClicked() {}
                }
                rewarded.load()
                waitOnMain { error != null }
                // A no-fill answer fails the load with NoAdError.
                assertTrue(error is NoAdError)
                // The failed load leaves the ad in state NONE, so load can run again.
                assertEquals(AdState.NONE, rewarded.adState)
                // Cleared so that the next wait ends only on the second load's failure.
                error = null
                rewarded.load()
                waitOnMain { error != null }
                // Two ad requests, so the second load reached the server again.
                assertEquals(2L, ads.count("/"))
                // The device reaches the ad server as it is named.
                assertEquals("Pixel 8 Pro", ads.received[0].query()["model"])
                // Both values come from the first request's query.
                assertEquals("Good Phones", ads.received[0].query()["brand"])

                // A wrapper whose VAST holds no ad: its error tracker hears 303 and the load fails.
                val wrapped = RewardedAd(adSdkActivity(), "/1234/emptywrapper")
                // The same listener object, so the wrapper's failure sets the same error variable.
                wrapped.rewardedAdListener = rewarded.rewardedAdListener
                error = null
                wrapped.load()
                waitOnMain { error != null }
                assertTrue(error is NoAdError)
                assertEquals("303", ads.await("/track/vast/wrapper-error", 3000).query()["code"])
                // No wrapper impression is tracked for an ad that never loaded.
                assertEquals(0L, ads.count("/track/vast/wrapper-impression"))
                // Neither placement ever reported loaded, so the listener log stays empty.
                assertTrue(events.isEmpty())
            }
        }
    }

    @Test
    fun mraidCommandsOfTheCreativeActOnTheAd() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val adActivity = shownAppOpen("/1234/mraid")
                val root: View = adActivity.findViewById<View>(android.R.id.content)!!
                val webView = root.findAll { it is WebView }.single() as WebView
                // The web view's parent before any command. Each close must return the web view to
                // this container.
                val container = webView.parent as View
                // The page finish is called by hand, as in the other tests, before the ad reports
                // displayed.
                shadowOf(webView).webViewClient.onPageFinished(webView, null)
                waitOnMain { "displayed" in events }
                // The user touches the ad, which then runs its commands.
                val now = android.os.SystemClock.uptimeMillis()
                // A down and an up at the same point and time, the same touch as the touch helper
                // further down.
                webView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
                webView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
                val client = shadowOf(webView).webViewClient

                // The creative expands once its page is laid out and ready.
                waitOnMain {
                    webView.viewTreeObserver.dispatchOnPreDraw()
                    client.shouldOverrideUrlLoading(webView, "mraid://expand")
                    webView.parent !== container
                }
                // Close acts at once: the web view is back in its container with no wait.
                client.shouldOverrideUrlLoading(webView, "mraid://close")
                assertTrue(webView.parent === container)

                // A resize also moves the web view into a new parent, which should be 200 wide
                // once laid out.
                client.shouldOverrideUrlLoading(webView, "mraid://resize?width=200&height=100&offsetX=10&offsetY=10")
                val resized = webView.parent as View
                assertTrue(resized !== container)
                // The new parent's width is 0 until a layout pass, which the wait's looper rounds
                // let run.
                waitOnMain { resized.width > 0 }
                assertEquals(200, resized.width)
                client.shouldOverrideUrlLoading(webView, "mraid://close")
                // A close after a resize also returns the web view to the original container.
                assertTrue(webView.parent === container)

                val landing = System.getProperty(HouseAdServer.URL_PROPERTY) + "landing/mraid"
                // open with a landing URL counts as a click: the listener hears clicked, the click
                // tracker is hit once, and the landing URL is started as an activity.
                client.shouldOverrideUrlLoading(webView, "mraid://open?url=$landing")
                waitOnMain { "clicked" in events && ads.count("/track/click") == 1L }
                assertEquals(landing, shadowOf(adActivity).nextStartedActivity.dataString)

                // A picture whose URL has a space is not stored, and the creative hears so.
                val picture = android.net.Uri.encode(System.getProperty(HouseAdServer.URL_PROPERTY) + "creatives/my icon.png")
                client.shouldOverrideUrlLoading(webView, "mraid://storePicture?uri=$picture")
                // The failure reaches the creative as a JavaScript call loaded into the web view,
                // and the test waits for its exact text.
                waitOnMain { shadowOf(webView).lastLoadedUrl == "javascript:window.mraidbridge.notifyErrorEvent(\"storePicture\", \"Failed to store picture\")" }
            }
        }
    }

    /** The ad view that the house adapter of the factory is loading, before it reaches the app. */
    private fun AdsFactory.houseView(format: String): View? {
        // mCurrentAdapter is a private field of AdsFactory. The helper returns null while no
        // adapter is set.
        val adapter = AdsFactory::class.java.getDeclaredField("mCurrentAdapter").apply { isAccessible = true }.get(this) ?: return null
        // getDeclaredField looks only at the adapter's own class, so the named field must be
        // declared there rather than inherited. Callers pass mBanner, mInfeedView or mThumbnailAd.
        return adapter.javaClass.getDeclaredField(format).apply { isAccessible = true }.get(adapter) as View?
    }

    /**
     * A tap at (5, 5), made of a down and an up with one timestamp. The tests send it just before
     * handing a landing URL to the web view's client.
     */
    private fun WebView.touch() {
        val now = android.os.SystemClock.uptimeMillis()
        dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    @Test
    fun bannerShowsTheHtmlCreativeTracksItsImpressionAndOpensItsClickUrl() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                // The placement is set before the banner goes on screen and before load.
                val banner = BannerView(activity).apply { placementId = "/1234/housebanner" }
                activity.setContentView(banner)
                banner.bannerViewListener = object : BannerViewListener {
                    override fun onAdLoad(preferredHeightDP: Int) { events += "loaded $preferredHeightDP" }
                    override fun onAdFailToLoad(exception: Exception) { events += "failed $exception" }
                    override fun onAdFailToRefresh(exception: Exception) {}
                    override fun onAdRefresh() { events += "refreshed" }
                    override fun onAdClick() { events += "clicked" }
                    override fun onResize(size: com.zalnelia.bluestack.util.Size) {}
                }
                banner.load()
                var webView: WebView? = null
                // The web view is looked up inside the house adapter's banner, before any view is
                // handed to the app.
                waitOnMain { banner.adsFactory!!.houseView("mBanner")?.findAll { it is WebView }?.firstOrNull()?.also { webView = it as WebView } != null }
                val request = ads.await("/", 1).query()
                // The request carries the placement's last segment and the 320 by 50 banner size,
                // all as query strings.
                assertEquals(listOf("housebanner", "320", "50"), listOf(request["s"], request["w"], request["h"]))
                waitOnMain { shadowOf(webView).lastLoadDataWithBaseURL != null }
                assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Banner: try the new level"))
                // The page has loaded: the banner is in the view.
                shadowOf(webView).webViewClient.onPageFinished(webView, null)
                waitOnMain { events.isNotEmpty() }
                // The first event carries the preferred height, 50, which matches the requested
                // height.
                assertEquals("loaded 50", events.first())
                // By now the web view is inside the banner's own tree.
                assertTrue(banner.findAll { it === webView }.isNotEmpty())
                // On screen the web view takes its container's size (Robolectric's keeps none) and is drawn.
                val container = webView!!.parent as View
                // left and top stay 0, so setting right and bottom gives the web view its
                // container's width and height.
                webView!!.right = container.width
                webView!!.bottom = container.height
                // Draw dispatches go on until one impression is tracked.
                waitOnMain {
                    webView!!.viewTreeObserver.dispatchOnDraw()
                    ads.count("/track/impression") == 1L
                }

                webView!!.touch()
                val landing = System.getProperty(HouseAdServer.URL_PROPERTY) + "landing/banner"
                // The landing URL goes to the client right after the touch.
                shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, landing)
                waitOnMain { "clicked" in events && ads.count("/track/click") == 1L }
                // The landing page is opened as an activity with that URL as its data.
                assertEquals(landing, shadowOf(activity).nextStartedActivity.dataString)

                // At the placement's refresh rate (30 s) the next banner is requested and replaces this one.
                assertEquals(1, ads.received.count { it.path() == "/" })
                // Advances the clock 30 seconds in one step.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
                // The banner's first child holds the refreshing factory in a private
                // currentFactory field, and the new house view is looked up through it.
                val refreshing = RefreshableBannerView::class.java.getDeclaredField("currentFactory").apply { isAccessible = true }.get(banner.getChildAt(0)) as AdsFactory
                var next: WebView? = null
                waitOnMain { refreshing.houseView("mBanner")?.findAll { it is WebView }?.firstOrNull()?.also { next = it as WebView } != null }
                // One more request to the ad server root, made by the refresh.
                assertEquals(2, ads.received.count { it.path() == "/" })
                shadowOf(next).webViewClient.onPageFinished(next, null)
                waitOnMain { "refreshed" in events }
                // The new web view is now in the banner and the first one has been removed.
                assertTrue(banner.findAll { it === next }.isNotEmpty() && banner.findAll { it === webView }.isEmpty())
            }
        }
    }

    @Test
    fun aBannerInALayoutWithoutItsAttributesIsAPlainBannerWithNoPlacement() {
        // An empty attribute set is the same as a layout declaration without any of the banner's
        // attributes.
        val banner = BannerView(Robolectric.buildActivity(Activity::class.java).setup().get(), Robolectric.buildAttributeSet().build())
        // With no attributes, the size defaults to BANNER and the placement id to the empty
        // string.
        assertEquals(com.zalnelia.bluestack.banner.BannerAdSize.BANNER, banner.adSize)
        assertEquals("", banner.placementId)
    }

    @Test
    fun bannerWithoutAnAdFailsToLoadAndCanLoadAgain() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val banner = BannerView(adSdkActivity()).apply { placementId = "/1234/nofill" }
                val errors = CopyOnWriteArrayList<Exception>()
                banner.bannerViewListener = object : BannerViewListener {
                    override fun onAdLoad(preferredHeightDP: Int) { events += "loaded" }
                    override fun onAdFailToLoad(exception: Exception) { errors += exception }
                    override fun onAdFailToRefresh(exception: Exception) {}
                    override fun onAdRefresh() {}
                    override fun onAdClick() {}
                    override fun onResize(size: com.zalnelia.bluestack.util.Size) {}
                }
                banner.load()
                // Each load is awaited on its own failure before the next one starts.
                waitOnMain { errors.size == 1 }
                banner.load()
                waitOnMain { errors.size == 2 }
                // Every failure must be a NoAdError; otherwise the list's text goes into the
                // assertion message.
                assertTrue(errors.toString(), errors.all { it is NoAdError })
                // Both loads reached the ad server.
                assertEquals(2, ads.received.count { it.path() == "/" })
                // After the failures the banner's state is NONE, and onAdLoad was never called.
                assertEquals(AdState.NONE, banner.adState)
                assertTrue(events.isEmpty())
            }
        }
    }
    @Test
    fun interstitialShowsItsActivityAndReportsEachStepToTheListener() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                val interstitial = InterstitialAd(activity, "/1234/houseinterstitial")
                val listener = object : InterstitialAdListener {
                    override fun onAdLoaded() { events += "loaded" }
                    override fun onAdFailedToLoad(exception: Exception) { events += "failed" }
                    override fun onAdDisplayed() { events += "displayed" }
                    override fun onAdFailedToDisplay(exception: Exception) { events += "failed to display $exception" }
                    override fun onAdDismissed() { events += "dismissed" }
                    override fun onAdClicked() { events += "clicked" }
                }
                interstitial.setInterstitialAdListener(listener)
                interstitial.load()
                // The test waits for the first event, then checks that it is loaded and not a
                // failure.
                waitOnMain { events.isNotEmpty() }
                assertEquals("loaded", events.first())
                // The request carries the placement's last segment.
                assertEquals("houseinterstitial", ads.await("/", 1).query()["s"])

                interstitial.show()
                val adActivity = startedAdActivity(activity)
                val root: View = adActivity.findViewById<View>(android.R.id.content)!!
                val webView = root.findAll { it is WebView }.single() as WebView
                waitOnMain { shadowOf(webView).lastLoadDataWithBaseURL != null }
                // The loaded HTML is the interstitial creative.
                assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Interstitial: play again"))
                shadowOf(webView).webViewClient.onPageFinished(webView, null)
                // displayed follows the page finish that the test called by hand.
                waitOnMain { "displayed" in events }
                // A tap on a link of the creative opens its landing page.
                webView.touch()
                val landing = System.getProperty(HouseAdServer.URL_PROPERTY) + "landing/interstitial"
                // The landing URL goes to the client after the touch. It opens as an activity and
                // the listener hears clicked.
                shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, landing)
                waitOnMain { "clicked" in events }
                assertEquals(landing, shadowOf(adActivity).nextStartedActivity.dataString)
                // The close button: the one control over the creative that the user can press.
                val close = root.findAll { it.hasOnClickListeners() && it.isShown }.single()
                // performClick returns true when a click listener ran.
                assertTrue(close.performClick())
                waitOnMain { "dismissed" in events }
                assertTrue(adActivity.isFinishing)
                // The steps come in exact order, one of each and nothing else.
                assertEquals(listOf("loaded", "displayed", "clicked", "dismissed"), events)

                // Once destroyed the ad has no activity: each load fails and leaves it loadable.
                interstitial.destroy()
                // The listener is set again after destroy, and the failures below are heard
                // through it.
                interstitial.setInterstitialAdListener(listener)
                // No wait follows, so both failures must reach the listener within load itself.
                repeat(2) { interstitial.load() }
                // drop(4) skips the four events of the ad that was shown.
                assertEquals(listOf("failed", "failed"), events.drop(4))
                // The failed loads leave the state at NONE.
                assertEquals(AdState.NONE, interstitial.getAdState())
            }
        }
    }
    @Test
    fun autoDisplayInterstitialShowsItselfOnceLoaded() {
        HouseAdServer.start().use {
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                // AdsFactory takes the placement and a listener for each format through setters.
                val factory = AdsFactory(activity)
                factory.setPlacementId("/1234/houseinterstitial")
                factory.setInterstitialListener(object : com.zalnelia.bluestack.listener.InterstitialListener {
                    override fun interstitialDidLoad() { events += "loaded" }
                    override fun interstitialDidFail(adsException: Exception) { events += "failed $adsException" }
                    override fun interstitialDidShown() { events += "shown" }
                    override fun interstitialDisappear() { events += "closed" }
                })
                // The no-argument loadInterstitial opens the ad's activity without any display
                // call, as the wait below shows.
                factory.loadInterstitial()
                // No display call: the ad opens its activity as soon as it has loaded.
                val adActivity = startedAdActivity(activity)
                assertEquals("loaded", events.first())
                // Once it has shown itself, the interstitial is neither ready nor displayable
                // again.
                assertTrue(!factory.isInterstitialReady && !factory.displayInterstitial())
                val webView = adActivity.findViewById<View>(android.R.id.content)!!.findAll { it is WebView }.single() as WebView
                shadowOf(webView).webViewClient.onPageFinished(webView, null)
                waitOnMain { "shown" in events }
                adActivity.onBackPressed()
                waitOnMain { "closed" in events }
                // The list is exactly loaded, shown, closed.
                assertEquals(listOf("loaded", "shown", "closed"), events)
            }
        }
    }
    @Test
    fun aSecondInterstitialRequestWhileTheFirstLoadsFailsAndTheFirstStillLoads() {
        HouseAdServer.start().use {
            DispatcherServer.start().use {
                val factory = AdsFactory(adSdkActivity())
                factory.setPlacementId("/1234/houseinterstitial")
                factory.setInterstitialListener(object : com.zalnelia.bluestack.listener.InterstitialListener {
                    override fun interstitialDidLoad() { events += "loaded" }
                    override fun interstitialDidFail(adsException: Exception) { events += "failed ${adsException.javaClass.simpleName}" }
                    override fun interstitialDidShown() {}
                    override fun interstitialDisappear() {}
                })
                // Two loads back to back on one factory; the second starts before the first is
                // awaited.
                repeat(2) { factory.loadInterstitial(false) }
                waitOnMain { "loaded" in events }
                // The second load fails with a LastIdError before the first one reports loaded.
                assertEquals(listOf("failed LastIdError", "loaded"), events)
            }
        }
    }
    @Test
    fun legacyRewardedVideoOfTheVideoFormatRewardsAtTheEndOfTheVideo() {
        HouseAdServer.start().use {
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                val video = RewardedVideo(activity)
                // This placement is separate from the rewarded one used by the last test.
                video.setPlacementId("/1234/rewardedvideo")
                video.setRewardedVideoListener(object : com.zalnelia.bluestack.listener.RewardedVideoListener {
                    override fun onRewardedVideoAppeared() {}
                    override fun onRewardedVideoClicked() {}
                    override fun onRewardedVideoClosed() { events += "closed" }
                    override fun onRewardedVideoError(exception: Exception) { events += "error $exception" }
                    override fun onRewardedVideoLoaded() { events += "loaded" }
                    override fun onUserRewardEarned(videoReward: com.zalnelia.bluestack.models.VideoReward) { events += "reward ${videoReward.amount} ${videoReward.type}" }
                })
                video.loadRewardedVideo(null)
                waitOnMain { events.isNotEmpty() }
                // The first event is taken as the load's result, and show must then succeed.
                assertTrue(video.showRewardedVideo())
                var intent: Intent? = null
                // The same wait as in startedAdActivity, which keeps the intent because
                // nextStartedActivity removes what it returns.
                waitOnMain { intent != null || shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
                // The activity class comes from the intent's component instead of AdActivity as in
                // startedAdActivity. The suppression covers the unchecked cast to Class<Activity>.
                @Suppress("UNCHECKED_CAST")
                val adActivity = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get()
                // Reads the main looper's clock, which each wait round advances by 20 ms. The
                // reward time is measured from here.
                val shown = android.os.SystemClock.uptimeMillis()
                // The second event is the reward.
                waitOnMain { events.size > 1 }
                // The video has played to its end.
                val played = android.os.SystemClock.uptimeMillis() - shown
                // The reward came no sooner than PLAY_LENGTH_MS of looper time after the activity
                // started.
                assertTrue("rewarded after $played ms", played >= androidx.media3.exoplayer.ExoPlayer.PLAY_LENGTH_MS)
                adActivity.onBackPressed()
                waitOnMain { "closed" in events }
                // The reward's amount and type come through as 5.0 gems, between loaded and
                // closed.
                assertEquals(listOf("loaded", "reward 5.0 gems", "closed"), events)
            }
        }
    }
    @Test
    fun nativeHandsItsAssetsToTheAppAndRecordsImpressionAndClick() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                // A cross-platform client records impression and click through the native object.
                com.zalnelia.bluestack.unity.CrossPlatformClientSetup(activity).setPlatformPref()
                // Set by the load callback; the wait ends on it or on a failure.
                var native: NativeObject? = null
                val factory = AdsFactory(activity)
                factory.setPlacementId("/1234/native")
                factory.setNativeListener(object : com.zalnelia.bluestack.listener.NativeListener {
                    override fun nativeObjectDidLoad(nativeObject: NativeObject) { native = nativeObject }
                    override fun nativeObjectDidFail(exception: Exception) { events += "failed $exception" }
                })
                factory.loadNative()
                waitOnMain { native != null || events.isNotEmpty() }
                // The request carries the placement's last segment.
                assertEquals("native", ads.await("/", 1).query()["s"])
                // !! fails the test if the load failed instead.
                val ad = native!!
                // Title, body and call to action, as the server sent them.
                assertEquals(listOf("Vault Run", "Sneak past the guards in the new heist game.", "Install"), listOf(ad.title, ad.body, ad.callToAction))
                val base = System.getProperty(HouseAdServer.URL_PROPERTY)
                // Each image URL is the server's base followed by the image's path under
                // creatives.
                assertEquals(listOf(base + "creatives/icon.png", base + "creatives/cover.png"), listOf(ad.adIconUrl, ad.adCoverImageUrl))

                // recordImpression with an empty Bundle hits the impression tracker.
                ad.recordImpression(android.os.Bundle())
                ads.await("/track/impression", 3000)
                // performClick hits the click tracker and opens the native landing page.
                ad.performClick(android.os.Bundle())
                ads.await("/track/click", 3000)
                assertEquals(base + "landing/native", shadowOf(activity).nextStartedActivity.dataString)
            }
        }
    }
    @Test
    fun nativeCollectionHandsEachAdToTheAppAndRecordsItsImpressionAndClick() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                var natives: List<NativeObject>? = null
                val factory = AdsFactory(activity)
                factory.setPlacementId("/1234/native")
                factory.setNativeCollectionListener(object : com.zalnelia.bluestack.listener.NativeCollectionListener {
                    override fun nativeAdCollectionDidLoad(arrayList: java.util.ArrayList<NativeObject>) { natives = arrayList }
                    override fun nativeAdCollectionDidFail(exception: Exception) { events += "failed $exception" }
                })
                // Asking for two ads makes two ad requests.
                factory.loadNativeCollection(2)
                waitOnMain { natives != null || events.isNotEmpty() }
                // The count is checked once the collection or a failure has arrived.
                assertEquals(2L, ads.count("/"))
                // The app lays out each ad, its icon, media and call-to-action button, on screen.
                val list = android.widget.LinearLayout(activity).apply { orientation = android.widget.LinearLayout.VERTICAL }
                activity.setContentView(list)
                // Builds one NativeContainer per ad, holding a row with a 50 by 50 icon, a 160 by
                // 90 media frame and a button showing the call to action. The buttons are kept for
                // clicking.
                val buttons = natives!!.map { ad ->
                    assertEquals(listOf("Vault Run", "Install"), listOf(ad.title, ad.callToAction))
                    val container = com.zalnelia.bluestack.views.NativeContainer(activity)
                    val media = android.widget.FrameLayout(activity)
                    val icon = android.widget.ImageView(activity)
                    val button = android.widget.Button(activity).apply { text = ad.callToAction }
                    container.addView(android.widget.LinearLayout(activity).apply { addView(icon, 50, 50); addView(media, 160, 90); addView(button) })
                    list.addView(container)
                    // Once the views are registered, draws of the list and clicks on the buttons
                    // are tracked for each ad.
                    ad.registerViewForInteraction(container, media, icon, button)
                    button
                }
                // Draws are dispatched until the impressions of both ads are tracked.
                waitOnMain {
                    list.viewTreeObserver.dispatchOnDraw()
                    ads.count("/track/impression") == 2L
                }
                // One click per button, so two click trackers in all.
                buttons.forEach { it.performClick() }
                waitOnMain { ads.count("/track/click") == 2L }
                // Both clicks open the same landing page, and the check reads the first activity
                // started.
                assertEquals(System.getProperty(HouseAdServer.URL_PROPERTY) + "landing/native", shadowOf(activity).nextStartedActivity.dataString)
            }
        }
    }
    @Test
    fun nativeHiddenAfterItsImpressionReportsOnlyTheTimeItWasVisible() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                var native: NativeObject? = null
                val factory = AdsFactory(activity)
                factory.setPlacementId("/1234/native")
                factory.setNativeListener(object : com.zalnelia.bluestack.listener.NativeListener {
                    override fun nativeObjectDidLoad(nativeObject: NativeObject) { native = nativeObject }
                    override fun nativeObjectDidFail(exception: Exception) { events += "failed $exception" }
                })
                factory.loadNative()
                // Waits on the ad or a failure.
                waitOnMain { native != null || events.isNotEmpty() }
                // The app lays out the ad, its icon, media and call-to-action button, on screen.
                val container = com.zalnelia.bluestack.views.NativeContainer(activity)
                val media = android.widget.FrameLayout(activity)
                val icon = android.widget.ImageView(activity)
                val button = android.widget.Button(activity).apply { text = native!!.callToAction }
                container.addView(android.widget.LinearLayout(activity).apply { addView(icon, 50, 50); addView(media, 160, 90); addView(button) })
                // The container itself is the content view, so hiding it hides the whole ad.
                activity.setContentView(container)
                native!!.registerViewForInteraction(container, media, icon, button)
                // The same container is both hidden and drawn, so its tree keeps getting draws
                // after it turns invisible.
                val viewability = ads.viewabilityOfAdHiddenAfterItsImpression(container, container)
                // visible stays under 1 second while total reaches at least 3, a tighter limit
                // than the app-open test's 2 seconds.
                assertTrue(viewability.toString(), viewability["visible"]!!.toFloat() < 1f && viewability["total"]!!.toFloat() >= 3f)
            }
        }
    }
    @Test
    fun nativeActivityShowsTheHouseNativeAdItsIntentCarriesAndReportsClickAndClose() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                var response: RequestAdResponse? = null
                // The placement here is just native, without the /1234/ prefix the other formats
                // use.
                val native = PerfNativeAd(activity, "native")
                native.setNativeAdListener(object : NativeAdListener {
                    // Only the ad's response is kept, since that is what the activity's intent
                    // carries.
                    override fun onAdLoaded(ad: NativeAd) { response = ad.adResponse }
                    override fun onError(ad: NativeAd, exception: Exception) { events += "failed $exception" }
                    override fun onAdClicked(ad: NativeAd) {}
                })
                native.loadAd()
                waitOnMain { response != null || events.isNotEmpty() }
                // The icon and the screenshot go to the activity as the files the SDK downloads them to.
                val files = Bundle()
                // The icon and the first screenshot are each downloaded to a file, and the bundle
                // maps icon and screenshot to their file paths.
                for ((key, url) in listOf("icon" to response!!.iconURL, "screenshot" to response!!.screenshotURLs[0])) {
                    UiUtils.getInstance().loadImage(activity, url, object : UiUtils.LoadCallback {
                        override fun onSuccess(filePath: String) { files.putString(key, filePath) }
                        override fun onFailure(e: Exception) { events += "image failed $e" }
                    })
                }
                // Waits for both paths or for any failure.
                waitOnMain { files.size() == 2 || events.isNotEmpty() }
                // The intent carries the parcelled response, the listener id native-ad and the
                // file bundle under BUNDLE_AD_EXTRA.
                val intent = IntentFactory.createIntent(activity, NativeAdActivity::class.java,
                    Bundle().apply { putParcelable("ad_extra", response); putString("ad_listener_id_extra", "native-ad"); putBundle(NativeAdActivity.BUNDLE_AD_EXTRA, files) })
                // The receiver listens on the action native-ad, the same text as the listener id,
                // and logs each broadcast's message extra as text.
                LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
                    override fun onReceive(context: Context, received: Intent) { events += "${received.getSerializableExtra("message")}" }
                }, IntentFilter("native-ad"))
                // The manifest declares it, full screen.
                assertEquals("MAdvertise.Theme.FullscreenTransparent", activity.resources.getResourceEntryName(activity.packageManager.getActivityInfo(intent.component!!, 0).theme))
                // A full-screen activity takes the response of the interstitial shown last, if any, before its intent's.
                com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAdController.currentAdResponse = null
                // Built directly from the intent, as if that intent had started it.
                val adActivity = Robolectric.buildActivity(NativeAdActivity::class.java, intent).setup().get()
                var root: View? = null
                // Waits for the NativeAdLayout to appear in the content tree.
                waitOnMain { adActivity.findViewById<View>(android.R.id.content)?.findAll { it is NativeAdLayout }?.firstOrNull()?.also { root = it } != null }
                val texts = root!!.findAll { it is TextView }.map { (it as TextView).text.toString() }
                // Texts in tree order: the call to action and the Yes and No buttons come before
                // the title and body.
                assertEquals(listOf("Install", "Yes", "No", "Vault Run", "Sneak past the guards in the new heist game."), texts)
                // The served cover (32x18) and icon (8x8), not the bundled defaults.
                val images = root!!.findAll { it is ImageView }.mapNotNull { ((it as ImageView).drawable as? BitmapDrawable)?.bitmap?.let { b -> "${b.width}x${b.height}" } }
                assertTrue(images.toString(), images.containsAll(listOf("32x18", "8x8")))

                // Yes hits the click tracker and broadcasts CLICKED.
                root!!.findAll { it is Button && it.text == "Yes" }.single().performClick()
                ads.await("/track/click", 3000)
                // No broadcasts CLOSED and finishes the activity.
                root!!.findAll { it is Button && it.text == "No" }.single().performClick()
                waitOnMain { "CLOSED" in events }
                assertEquals(listOf("CLICKED", "CLOSED"), events)
                assertTrue(adActivity.isFinishing)

                // Without its images bundle the activity has no ad to show and closes.
                intent.removeExtra(NativeAdActivity.BUNDLE_AD_EXTRA)
                // Reuses the intent, now without its images bundle.
                val bare = Robolectric.buildActivity(NativeAdActivity::class.java, intent).setup().get()
                waitOnMain { bare.isFinishing }
            }
        }
    }
    @Test
    fun infeedShowsTheHtmlCreativeInTheViewHandedToTheApp() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                var infeed: View? = null
                val factory = AdsFactory(activity)
                factory.setPlacementId("/1234/infeed")
                factory.setInfeedListener(object : com.zalnelia.bluestack.listener.InfeedListener {
                    override fun infeedDidLoad(view: View, height: Int) { infeed = view }
                    override fun infeedDidFail(exception: Exception) { events += "failed $exception" }
                })
                // The infeed frame is 320 wide.
                factory.loadInfeed(com.zalnelia.bluestack.util.InfeedFrame(320))
                var webView: WebView? = null
                // The web view is looked up in the adapter's mInfeedView before the app gets any
                // view.
                waitOnMain { factory.houseView("mInfeedView")?.findAll { it is WebView }?.firstOrNull()?.also { webView = it as WebView } != null }
                // The request carries the placement's last segment.
                assertEquals("infeed", ads.await("/", 1).query()["s"])
                waitOnMain { shadowOf(webView).lastLoadDataWithBaseURL != null }
                assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Infeed: new heists every week"))
                shadowOf(webView).webViewClient.onPageFinished(webView, null)
                // The wait ends on infeedDidLoad after the page finish, or on a failure.
                waitOnMain { infeed != null || events.isNotEmpty() }
                // The app puts the view on screen, and the creative shows in it.
                activity.setContentView(infeed)
                // The view the app received contains the creative's web view.
                assertTrue(infeed!!.findAll { it === webView }.isNotEmpty())
            }
        }
    }
    @Test
    fun thumbnailLoadsAndShowsOverTheActivity() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                val factory = AdsFactory(activity)
                factory.setPlacementId("/1234/thumbnail")
                factory.setThumbnailListener(object : com.zalnelia.bluestack.listener.ThumbnailListener {
                    override fun thumbnailDidClicked() { events += "clicked" }
                    override fun thumbnailDidClosed() { events += "closed" }
                    override fun thumbnailDidDisplayed() { events += "displayed" }
                    override fun thumbnailDidFail(exception: Exception) { events += "failed $exception" }
                    override fun thumbnailDidLoad() { events += "loaded" }
                })
                factory.loadThumbnail()
                var webView: WebView? = null
                // The wait ends on an early event such as a failure, or when the adapter's
                // thumbnail holds a web view.
                waitOnMain { events.isNotEmpty() || factory.houseView("mThumbnailAd")?.findAll { it is WebView }?.firstOrNull()?.also { webView = it as WebView } != null }
                assertEquals("thumbnail", ads.await("/", 1).query()["s"])
                // The page finish is sent only if a web view was found.
                webView?.let { shadowOf(it).webViewClient.onPageFinished(it, null) }
                waitOnMain { events.isNotEmpty() }
                // The first event must be loaded, not a failure.
                assertEquals("loaded", events.first())
                // showThumbnail returns true and puts the thumbnail view inside the activity's
                // content.
                assertTrue(factory.showThumbnail(activity))
                val content: View = activity.findViewById<View>(android.R.id.content)!!
                assertTrue(content.findAll { it === factory.houseView("mThumbnailAd") }.isNotEmpty())
                // Shown again, it moves to a fresh overlay of the activity.
                assertTrue(factory.showThumbnail(activity))
                // After the second show the view appears exactly once in the content, so it was
                // moved rather than added twice.
                assertTrue(content.findAll { it === factory.houseView("mThumbnailAd") }.size == 1)
            }
        }
    }
    @Test
    fun legacyRewardedVideoPlaysInItsActivityRewardsAndCloses() {
        HouseAdServer.start().use { ads ->
            DispatcherServer.start().use {
                val activity = adSdkActivity()
                var reward: com.zalnelia.bluestack.models.VideoReward? = null
                val video = RewardedVideo(activity)
                // The same placement as the RewardedAd test, loaded here through RewardedVideo.
                video.setPlacementId("/1234/rewarded")
                video.setRewardedVideoListener(object : com.zalnelia.bluestack.listener.RewardedVideoListener {
                    override fun onRewardedVideoAppeared() { events += "appeared" }
                    override fun onRewardedVideoClicked() { events += "clicked" }
                    override fun onRewardedVideoClosed() { events += "closed" }
                    override fun onRewardedVideoError(exception: Exception) { events += "error $exception" }
                    override fun onRewardedVideoLoaded() { events += "loaded" }
                    override fun onUserRewardEarned(videoReward: com.zalnelia.bluestack.models.VideoReward) { events += "reward"; reward = videoReward }
                })
                video.loadRewardedVideo(null)
                waitOnMain { events.isNotEmpty() }
                assertEquals("loaded", events.first())
                // After loaded, the video reports ready and show starts its activity.
                assertTrue(video.isRewardedVideoReady)
                assertTrue(video.showRewardedVideo())
                var intent: Intent? = null
                waitOnMain { intent != null || shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
                // The activity class comes from the intent's component, and the suppression covers
                // the unchecked cast.
                @Suppress("UNCHECKED_CAST")
                val adActivity = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get()
                waitOnMain { "reward" in events }
                // The same 10 coins that RewardedAd earns from this placement, read from
                // VideoReward's type and amount.
                assertEquals(listOf("coins", 10.0), listOf(reward!!.type, reward!!.amount))
                // The measurement session holds the same state and verification script as it does
                // for RewardedAd.
                assertEquals(measured, measurement(adActivity))
                // The complete tracker is hit.
                ads.await("/track/vast/complete", 3000)
                adActivity.onBackPressed()
                // A back press closes the video, and the listener hears closed.
                waitOnMain { "closed" in events }
            }
        }
    }
}
