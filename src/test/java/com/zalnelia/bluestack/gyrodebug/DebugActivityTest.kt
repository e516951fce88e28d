/*
 * Drives the debug activity under Robolectric by finding views in its window tree and clicking
 * them by their visible text, then checks what each debug action leaves behind. All three helpers
 * share one depth-first walk, so each lookup sees views that earlier clicks added or removed. The
 * steps depend on their order: the app id and placement queue are seeded first so the reset and
 * the placements screen have data, and the settings screen must be open before its close button
 * can be found.
 */
package com.zalnelia.bluestack.gyrodebug

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.PlacementDetails
import com.zalnelia.bluestack.views.CloseButtonView
import com.zalnelia.bluestack.views.MediationSettingsView
import com.zalnelia.bluestack.views.PlacementsDebugView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.LinkedList

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    /**
     * Returns the view and, for a group, every descendant, each parent before its children; a leaf
     * view gives a one-element list.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /**
     * Text of every TextView in the subtree, in walk order; other views are skipped.
     */
    private fun View.texts() = all().filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Clicks the first TextView whose text equals the label; first throws when none matches, which
     * fails the test.
     */
    private fun View.click(label: String) = all().filterIsInstance<TextView>().first { it.text == label }.performClick()

    @Test
    fun showsTheCacheResetTheLastPlacementsAndTheNetworksPresent() {
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        val root = activity.window.decorView
        // Gives the reset below a stored value to clear.
        AdSharedPreferences(activity).setAppId("1234")
        // Replaces the shared placement queue with one banner placement for the placements screen
        // to list.
        PlacementQueue.placements = LinkedList(listOf(PlacementDetails("/1234/banner", null, "createBanner", null, activity)))

        root.click("Reset Cache")
        assertNull(AdSharedPreferences(activity).appId)

        root.click("Debug Placements")
        // single() also asserts that the click added exactly one placements view.
        val placements = root.all().filterIsInstance<PlacementsDebugView>().single()
        assertTrue(placements.texts().any { it.contains("placement : /1234/banner") })

        root.click("Mediation Settings")
        val settings = root.all().filterIsInstance<MediationSettingsView>().single()
        val networks = settings.texts().joinToString("\n")
        // The joined text is the assertion message, so a failure prints every line the settings
        // screen shows.
        assertTrue(networks, networks.contains("OM SDK: Ok -version: "))
        assertTrue(networks, networks.contains("Amazon: missing library"))
        assertTrue(networks, !networks.contains("AnalyticsService: missing manifest declaration"))

        // Its close button takes the screen away.
        settings.all().filterIsInstance<CloseButtonView>().single().performClick()
        assertEquals(0, root.all().filterIsInstance<MediationSettingsView>().size)
    }
}
