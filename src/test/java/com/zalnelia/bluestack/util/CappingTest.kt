package com.zalnelia.bluestack.util

import com.zalnelia.bluestack.DependencyProvider
import dispatcherstub.DispatcherServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CappingTest {

    @Test
    fun aPlacementCappedByTheConfigIsRefusedUntilItsPeriodEnds() {
        val context = RuntimeEnvironment.getApplication()
        val config = DispatcherServer.start().use {
            runBlocking { DependencyProvider.getDispatcherConfigRepository(context).loadConfig("5678", context).getOrThrow() }
        }
        // Two requests a period, then a second's wait.
        val placement = config.findPlacement("/5678/interstitial")!!
        val capping = CappingManager.getInstance(AdSharedPreferences(context))

        assertFalse(capping.checkCapping(placement.id, placement))
        assertFalse(capping.checkCapping(placement.id, placement))
        assertTrue(capping.checkCapping(placement.id, placement))
        assertTrue(capping.getCappingStatus(placement.id, placement).message.startsWith("Request capped"))

        Thread.sleep(1100)
        assertFalse(capping.checkCapping(placement.id, placement))
        // An uncapped placement always passes.
        val banner = config.findPlacement("/5678/banner")!!
        repeat(3) { assertFalse(capping.checkCapping(banner.id, banner)) }
    }
}
