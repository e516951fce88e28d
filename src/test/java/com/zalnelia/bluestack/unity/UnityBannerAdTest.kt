/*
 * Drives UnityBannerAd the way the game's calls reach it, and checks where its container lands in
 * the activity's content frame. Each test starts the player activity with a status bar and
 * three-button navigation so the system-bar insets are non-zero, and each teardown removes the
 * bars again. Sizes go in as dp and come out as pixels at density 2, so a 320 by 50 banner becomes
 * 640 by 100. Listener calls are recorded by name in heard.
 */
package com.zalnelia.bluestack.unity

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import com.unity3d.player.UnityPlayerActivity
import com.zalnelia.bluestack.banner.BannerAdSize
import com.zalnelia.bluestack.unity.banner.UnityBannerAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The banner placed over the Unity player as the game calls it; sizes in dp, the screen at density 2. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UnityBannerAdTest {
    private lateinit var activity: UnityPlayerActivity
    private val heard = mutableListOf<String>()

    /** Robolectric shows no system bars unless told; its SystemUi has no public handle. */
    private fun systemBars(status: String, navigation: String) {
        // Reaches Robolectric's SystemUi by reflection: the helper takes the names of two static
        // constants, reads each with constant, and passes both to setBehavior on the default
        // display's instance.
        val systemUi = Class.forName("org.robolectric.shadows.SystemUi")
        fun constant(name: String) = systemUi.getField(name).also { it.isAccessible = true }.get(null)
        val display = systemUi.getDeclaredMethod("systemUiForDefaultDisplay").also { it.isAccessible = true }.invoke(null)
        systemUi.declaredMethods.first { it.name == "setBehavior" }.also { it.isAccessible = true }
            .invoke(display, constant(status), constant(navigation))
    }

    /**
     * The bars are set before the activity is built, so its window already carries the insets that
     * the placements below turn into margins.
     */
    @Before
    fun startThePlayer() {
        systemBars("STANDARD_STATUS_BAR", "THREE_BUTTON_NAVIGATION")
        activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
    }

    /**
     * The bar behaviour is set back to none here, so a later test starts without these bars.
     */
    @After
    fun noSystemBars() = systemBars("NO_STATUS_BAR", "NO_NAVIGATION_BAR")

    /**
     * The system-bar insets in pixels; the safe-area margins asserted below are compared with
     * their top and bottom.
     */
    private val bars get() = activity.window.decorView.rootWindowInsets.getInsets(WindowInsets.Type.systemBars())
    private val content: ViewGroup get() = activity.findViewById<ViewGroup>(android.R.id.content)!!
    /**
     * Each creation call appends its container to the content frame, so right after creation the
     * last child is that container.
     */
    private val lastAdded: View get() = content.getChildAt(content.childCount - 1)

    private fun banner() = UnityBannerAd(activity, BannerListenerRecord(heard))

    /**
     * Gravity and margins are read from FrameLayout parameters; any other kind of layout
     * parameters throws here.
     */
    private val View.place get() = layoutParams as FrameLayout.LayoutParams

    @Test
    fun createdAtTheBottomOrTopTheBannerKeepsClearOfTheSystemBarsOnlyWithTheSafeArea() {
        // Guards the setup: with zero insets, the margin checks below could not tell the safe area
        // from no safe area.
        assertTrue(bars.top > 0 && bars.bottom > 0)
        val safe = banner().apply { createBannerAd("/1234/banner", 1, true); setSize("BANNER", 50, 320); setPosition(1) }
        val container = lastAdded
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, container.place.gravity)
        // 320 by 50 dp at density 2 is 640 by 100 px, and with the safe-area flag true the bottom
        // margin equals the bottom inset.
        assertEquals(listOf(640, 100, bars.bottom), listOf(container.place.width, container.place.height, container.place.bottomMargin))
        safe.setPosition(0)
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, container.place.gravity)
        // Moving to the top swaps the margins: the top takes the status-bar inset and the bottom
        // goes back to 0.
        assertEquals(listOf(bars.top, 0), listOf(container.place.topMargin, container.place.bottomMargin))

        // Safe-area flag false and width -1: the container fills the width and keeps no bottom
        // margin.
        banner().apply { createBannerAd("/1234/banner", 1, false); setSize("BANNER", 50, -1); setPosition(1) }
        val unsafe = lastAdded
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, unsafe.place.gravity)
        assertEquals(listOf(FrameLayout.LayoutParams.MATCH_PARENT, 0), listOf(unsafe.place.width, unsafe.place.bottomMargin))
    }

    @Test
    fun aCustomPositionPlacesTheBannerFromTheTopLeftUntilAnotherPositionIsSet() {
        val ad = banner().apply { createBannerAdWithCustomPosition("/1234/banner", 10, 20); setSize("BANNER", 50, 320) }
        val container = lastAdded
        ad.setCustomPosition(30, 40)
        assertEquals(Gravity.TOP or Gravity.START, container.place.gravity)
        // Custom coordinates are dp measured from the top-left corner, so 30,40 become the margins
        // 60,80.
        assertEquals(listOf(60, 80), listOf(container.place.leftMargin, container.place.topMargin))

        // Leaving the custom position forgets its coordinates: code 2 alone then places by gravity.
        ad.setPosition(1)
        // After setPosition(1), code 2 gives top-start gravity with left margin 0 and the
        // status-bar inset on top, not the earlier 60,80.
        ad.setPosition(2)
        assertEquals(Gravity.TOP or Gravity.START, container.place.gravity)
        assertEquals(listOf(0, bars.top), listOf(container.place.leftMargin, container.place.topMargin))
    }

    @Test
    fun aMaskClipsTheBannerAndTheBannerReturnsToTheScreenWithoutIt() {
        val ad = banner().apply { createBannerAdWithCustomPosition("/1234/banner", 10, 20); setSize("BANNER", 50, 320) }
        val container = lastAdded
        ad.setCustomPosition(30, 40)
        ad.setMask(10, 20, 200, 100)
        // setMask wraps the container in a new FrameLayout placed in the content frame, so the
        // container's parent is now the mask.
        val mask = container.parent as FrameLayout
        assertSame(content, mask.parent)
        // A mask at 10,20 sized 200 by 100 dp becomes margins 20,40 and a size of 400 by 200 px.
        assertEquals(listOf(20, 40, 400, 200), listOf(mask.place.leftMargin, mask.place.topMargin, mask.place.width, mask.place.height))
        // The banner's place is measured from the mask's corner.
        assertEquals(listOf(40, 40), listOf(container.place.leftMargin, container.place.topMargin))
        // At the bottom, the banner sits above the navigation bar, centred on the screen.
        ad.setPosition(1)
        // Under a mask, bottom placement becomes top-left margins relative to the mask. The left
        // margin is the screen-centred left minus the mask's 20, which at 720 px width is (720 -
        // 640) / 2 - 20 = 20. The top margin is the screen height less the banner height, the
        // bottom inset and the mask's 40.
        val screen = activity.resources.displayMetrics
        assertEquals((screen.widthPixels - 640) / 2 - 20, container.place.leftMargin)
        assertEquals(screen.heightPixels - 100 - bars.bottom - 40, container.place.topMargin)

        // Removing the mask moves the container back into the content frame and detaches the mask;
        // bottom placement then returns to gravity with a bottom margin.
        ad.removeMask()
        assertSame(content, container.parent)
        assertNull(mask.parent)
        assertEquals(listOf(0, bars.bottom), listOf(container.place.topMargin, container.place.bottomMargin))
    }

    @Test
    fun hideAndShowToggleTheBannerAndTellTheGame() {
        val ad = banner().apply { createBannerAd("/1234/banner", 1, true) }
        val container = lastAdded
        ad.hide()
        assertEquals(View.GONE, container.visibility)
        ad.show()
        assertEquals(View.VISIBLE, container.visibility)
        // heard keeps the listener calls in order: hide first, then display for show.
        assertEquals(listOf("hide", "display"), heard)
    }

    @Test
    fun resizingTakesTheSizeByNameAndAnUnknownNameIsAPlainBanner() {
        val ad = banner().apply { createBannerAd("/1234/banner", 0, false) }
        val container = lastAdded
        // The size is chosen by its name; 90 and 728 are height and width in dp, which gives 1456
        // by 180 px once the banner is placed.
        ad.setSize("LEADERBOARD", 90, 728)
        assertEquals(BannerAdSize.LEADERBOARD, ad.getBannerView()!!.adSize)
        ad.setPosition(0)
        assertEquals(listOf(1456, 180), listOf(container.place.width, container.place.height))
        // SMART is not a size name taken here, so the banner falls back to BANNER.
        ad.setSize("SMART", 50, 320)
        assertEquals(BannerAdSize.BANNER, ad.getBannerView()!!.adSize)
    }

    @Test
    fun destroyTakesTheBannerAndItsMaskOffTheScreen() {
        val before = content.childCount
        // A custom-position banner with a mask adds two views; destroy must remove both so that
        // the child count matches the count from before.
        val ad = banner().apply { createBannerAdWithCustomPosition("/1234/banner", 10, 20); setMask(0, 0, 100, 100) }
        val bannerView = ad.getBannerView()!!
        ad.destroy()
        assertEquals(before, content.childCount)
        // Destroy also clears the banner view's adsFactory and drops the view from the ad.
        assertNull(bannerView.adsFactory)
        assertNull(ad.getBannerView())
        // After destroy, hide neither throws nor reaches the listener, so heard stays empty.
        ad.hide()
        assertEquals(emptyList<String>(), heard)
    }
}
