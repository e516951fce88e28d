package com.zalnelia.bluestack.unity

import android.content.Intent
import android.os.Looper
import adserverstub.HouseAdServer
import com.unity3d.player.UnityPlayerActivity
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.rewarded.Reward
import com.zalnelia.bluestack.unity.banner.UnityBannerAd
import com.zalnelia.bluestack.unity.interstitial.UnityInterstitialAd
import com.zalnelia.bluestack.unity.interstitial.UnityInterstitialAdListener
import com.zalnelia.bluestack.unity.native_.UnityNativeAd
import com.zalnelia.bluestack.unity.native_.UnityNativeAdListener
import com.zalnelia.bluestack.unity.rewarded.UnityRewardedAdListener
import com.zalnelia.bluestack.unity.rewarded.UnityRewardedVideoAd
import com.zalnelia.bluestack.util.AdSharedPreferences
import dispatcherstub.DispatcherServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The game's ads through the Unity bridge, filled by the house network: the config stand-in names
 * the house adapter (mngperf) for each placement and the house ad-server stand-in answers.
 * Its own sandbox, as UnityAdsTest: the SDK starts once a sandbox.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.zalnelia.bluestack.unity"])
class UnityHouseAdsTest {
    private lateinit var dispatcher: DispatcherServer
    private lateinit var ads: HouseAdServer
    private lateinit var activity: UnityPlayerActivity
    private val heard = CopyOnWriteArrayList<String>()

    private fun waitOnMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        // The main looper's clock follows the wall clock, which the player stand-in plays on.
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue("still waiting, heard: $heard", condition())
    }

    @Before
    fun startTheSdkInThePlayer() {
        ads = HouseAdServer.start()
        dispatcher = DispatcherServer.start()
        val context = RuntimeEnvironment.getApplication()
        MobileAds.initialize(context, "1234")
        waitOnMain { MobileAds.isInitialized() }
        AdSharedPreferences(context).setAppId("1234")
        activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
    }

    @After
    fun stopTheServers() {
        dispatcher.close()
        ads.close()
    }

    /** Starts the full-screen activity the ad asked for. */
    private fun startedAdActivity(): android.app.Activity {
        var intent: Intent? = null
        waitOnMain { intent != null || shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        @Suppress("UNCHECKED_CAST")
        val adActivity = Class.forName(intent!!.component!!.className) as Class<android.app.Activity>
        return Robolectric.buildActivity(adActivity, intent).setup().get()
    }

    @Test
    fun aLoadedBannerTellsTheGameItsSizeAndSitsAtItsPosition() {
        val ad = UnityBannerAd(activity, BannerListenerRecord(heard))
        ad.createBannerAd("/1234/housebanner", 1, true)
        ad.setSize("BANNER", 50, 320)
        ad.load()
        // The house banner's page loads in its web view (Robolectric's web view does not load pages).
        val factory = ad.getBannerView()!!.adsFactory!!
        var webView: android.webkit.WebView? = null
        waitOnMain {
            val adapter = com.zalnelia.bluestack.AdsFactory::class.java.getDeclaredField("mCurrentAdapter").apply { isAccessible = true }.get(factory)
            val house = adapter?.javaClass?.getDeclaredField("mBanner")?.apply { isAccessible = true }?.get(adapter) as android.view.ViewGroup?
            webView = (house?.getChildAt(0) as android.view.ViewGroup?)?.getChildAt(0) as android.webkit.WebView?
            webView != null
        }
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        waitOnMain { heard.any { it.startsWith("loaded") || it.startsWith("failed") } }
        assertEquals("loaded 320 x 50", heard.first())
        val bannerView = ad.getBannerView()!!
        val container = bannerView.parent as android.view.View
        assertSame(activity.findViewById<android.view.ViewGroup>(android.R.id.content), container.parent)
        val place = container.layoutParams as android.widget.FrameLayout.LayoutParams
        assertEquals(android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL, place.gravity)
        assertTrue(bannerView.childCount > 0)

        // A tap that leads the page to its landing reaches the game as a click.
        val now = android.os.SystemClock.uptimeMillis()
        webView!!.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        webView!!.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, System.getProperty(HouseAdServer.URL_PROPERTY) + "landing/banner")
        waitOnMain { "clicked" in heard }
        ad.destroy()
    }

    @Test
    fun anInterstitialLoadsIsReadyShowsAndCloses() {
        val ad = UnityInterstitialAd(activity, object : UnityInterstitialAdListener {
            override fun onInterstitialDidShown() { heard += "shown" }
            override fun onInterstitialDisappear() { heard += "closed" }
            override fun onInterstitialClicked() { heard += "clicked" }
            override fun onInterstitialDidFail(error: UnityBlueStackError) { heard += "failed: ${error.errorMessage}" }
            override fun onInterstitialDidLoaded() { heard += "loaded" }
            override fun onAdFailedToDisplay(error: UnityBlueStackError) { heard += "display failed" }
        })
        ad.create("/1234/houseinterstitial")
        ad.load(null)
        waitOnMain { "loaded" in heard }
        assertTrue(ad.isReady())
        ad.show()
        val adActivity = startedAdActivity()
        val webView = adActivity.findViewById<android.view.View>(android.R.id.content).let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<android.webkit.WebView>().first()
        }
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        waitOnMain { "shown" in heard }
        adActivity.onBackPressed()
        waitOnMain { "closed" in heard }
        assertFalse(ad.isReady())
        ad.destroy()
        assertEquals(listOf("loaded", "shown", "closed"), heard)
    }

    @Test
    fun aNativeAdHandsTheGameItsAssetsAndRecordsClickAndImpression() {
        // The game marks itself as a cross-platform client before its first native ad.
        CrossPlatformClientSetup(activity).setPlatformPref()
        val ad = UnityNativeAd(activity, object : UnityNativeAdListener {
            override fun onNativeAdDidLoad() { heard += "loaded" }
            override fun onNativeAdDidFail(error: UnityBlueStackError) { heard += "failed: ${error.errorMessage}" }
            override fun onNativeAdClose() { heard += "closed" }
            override fun onNativeAdPerformedClick() { heard += "clicked" }
            override fun onNativeAdRecordedImpression() { heard += "impression" }
        })
        ad.create("/1234/native")
        ad.load(null)
        waitOnMain { "loaded" in heard || heard.any { it.startsWith("failed") } }
        assertEquals("loaded", heard.first())
        for (asset in listOf(ad.getTitle(), ad.getBodyText(), ad.getCTAText())) assertNotEquals("", asset)
        for (url in listOf(ad.getAdIconUrl(), ad.getAdCoverImageUrl())) assertTrue(url, url.startsWith("http://127.0.0.1"))
        // The badge reaches the game as PNG bytes.
        assertEquals(listOf(0x89.toByte(), 'P'.code.toByte()), ad.getBadgeBytes().take(2))

        ad.recordImpression()
        waitOnMain { "impression" in heard }
        ad.performClick()
        waitOnMain { "clicked" in heard }
        ad.destroy()
        assertEquals(listOf("loaded", "impression", "clicked", "closed"), heard)
    }

    @Test
    fun aRewardedVideoLoadsShowsRewardsTheGameAndCloses() {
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
        ad.show()
        assertEquals("error: Rewarded ad isn't ready", heard.removeAt(0))

        ad.create("/1234/rewarded")
        ad.load(null)
        waitOnMain { "loaded" in heard }
        assertTrue(ad.isReady())
        ad.show()
        val adActivity = startedAdActivity()
        waitOnMain { "reward" in heard }
        assertEquals(Reward(10.0, "coins"), reward)
        adActivity.onBackPressed()
        waitOnMain { "closed" in heard }
        assertEquals(listOf("loaded", "appeared", "reward", "closed"), heard)
        ad.destroy()
    }

}
