/*
 * Sends tracking data from the SDK to a local dispatcher server and checks both the posted JSON
 * and what the server's answer writes into AdSharedPreferences. setUp resets the analytics service
 * state and stores app id 1234, which appears in each request path and in the appid field. The
 * first test sends debug events through TrackingEventSender, first on its own and then with
 * AnalyticsService running. The second test counts an ad request through AdRequestTracker.
 */
package com.zalnelia.bluestack.util

import com.zalnelia.bluestack.service.AnalyticsService
import com.zalnelia.bluestack.util.analytics.AdRequestTracker
import dispatcherstub.DispatcherServer
import org.json.JSONArray
import org.json.JSONObject
import com.zalnelia.bluestack.awaitTrackingTasks
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private lateinit var server: DispatcherServer
    private val context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = AdSharedPreferences(context)

    @Before
    fun setUp() {
        server = DispatcherServer.start()
        AnalyticsService.resetState()
        prefs.setAppId("1234")
    }

    @After
    fun stopServer() {
        // Tracking tasks are awaited before the server closes, so none from this test is still
        // running against a closed server.
        awaitTrackingTasks()
        server.close()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for up to 5 s and returns quietly on timeout; the assertion after each
        // call is what fails.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /**
     * A debug event for the given placement; with these arguments the posted event reports
     * maxCapping 3.
     */
    private fun debugEvent(placementId: String) =
        AdRequest2(context, placementId, "createInterstitial", 1, 2, null)

    @Test
    fun debugEventsReachTheServerWhichSetsTheIntervalOfTheService() {
        // The server's answer carries this interval, and the SDK stores it as
        // trackingEventsInterval.
        server.eventsInterval = 1
        TrackingEventSender.getInstance().startDelivery(debugEvent("/1234/analyticsFirst"), context)

        val post = JSONObject(server.await("POST", "/v6.1.0/event/1234", "analyticsFirst", 5000).body())
        assertEquals("1234", post.getString("appid"))
        assertEquals("6.1.0", post.getString("version"))
        val event = post.getJSONArray("event").getJSONObject(0)
        assertEquals("/1234/analyticsFirst", event.getString("placementId"))
        assertEquals("3", event.getString("maxCapping"))
        // The interval is stored first, then the service is started.
        waitFor { shadowOf(context).peekNextStartedService() != null }
        assertEquals(1L, prefs.trackingEventsInterval)
        // Once the events are sent, the stored event list is left as an empty JSON array.
        assertEquals("[]", prefs.trackingEvents)
        assertEquals(AnalyticsService::class.java.name, shadowOf(context).nextStartedService.component!!.className)

        // The service now sends what is stored, once each interval.
        val service = Robolectric.buildService(AnalyticsService::class.java).create().startCommand(0, 1)
        TrackingEventSender.getInstance().startDelivery(debugEvent("/1234/analyticsSecond"), context)
        val second = JSONObject(server.await("POST", "/v6.1.0/event/1234", "analyticsSecond", 5000).body())
        service.destroy()
        assertEquals("/1234/analyticsSecond", second.getJSONArray("event").getJSONObject(0).getString("placementId"))
    }

    @Test
    fun adRequestCountsReachTheServer() {
        server.adRequestsInterval = 30
        // A pending request is set and then completed with the same placement and network; the
        // posted placement has n 1, and the 2 passed last comes back as s in the network entry.
        AdRequestTracker.getInstance().setPendingRequest("/1234/counted", "perf", 1)
        AdRequestTracker.getInstance().completePendingRequest(context, "/1234/counted", "perf", 1, 2)

        val placement = JSONArray(server.await("POST", "/v6.1.0/adrequest-adn/1234", "counted", 5000).body()).getJSONObject(0)
        assertEquals("/1234/counted", placement.getString("p"))
        assertEquals(1, placement.getInt("n"))
        val adServer = placement.getJSONArray("e").getJSONObject(0)
        assertEquals("perf", adServer.getString("a"))
        assertEquals(2, adServer.getInt("s"))
        waitFor { prefs.trackingRequestsInterval == 30L }
        assertEquals(30L, prefs.trackingRequestsInterval)
        // Once sent, the stored request counts are cleared to an empty string.
        assertEquals("", prefs.trackingRequests)
    }
}
