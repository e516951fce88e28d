package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.util.AdSharedPreferences
import dispatcherstub.DispatcherServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DispatcherConfigRepositoryTest {
    private lateinit var server: DispatcherServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = DispatcherServer.start()
    }

    @After
    fun stopServer() {
        server.close()
    }

    @Test
    fun fetchesTheConfigKeepsItAndFetchesItAgainOnceExpired() = runBlocking {
        val repository = DependencyProvider.getDispatcherConfigRepository(context)
        server.configLifetimeSeconds = -60

        val expired = repository.loadConfig("1234", context).getOrThrow()
        assertEquals(1234, expired.appId)
        assertEquals(2, expired.findPlacement("/1234/interstitial")!!.capping)
        assertEquals(listOf("criteo", "adMob", "unknownNetwork"), expired.adapterInitConfigs.map { it.name })
        assertTrue(expired.isExpired())
        assertEquals("1234", AdSharedPreferences(context).appId)
        assertEquals("6.1.0", AdSharedPreferences(context).sdkVersion)

        // The cached config has expired: it is fetched again, with the expiry the cache holds.
        server.configLifetimeSeconds = 3600
        val fresh = repository.loadConfig("1234", context).getOrThrow()
        assertEquals(2, server.count("GET", "/v6.1.0/1234"))
        assertEquals(expired.expires, server.received[1].header("Expires"))
        assertFalse(fresh.isExpired())

        // Unexpired: the cache answers and the server hears nothing more.
        assertEquals(1234, repository.loadConfig("1234", context).getOrThrow().appId)
        assertEquals(2, server.count("GET", "/v6.1.0/1234"))
    }

    @Test
    fun anUnknownAppFails() = runBlocking {
        val result = DependencyProvider.getDispatcherConfigRepository(context).loadConfig("999", context)
        assertTrue(result.isFailure)
        assertEquals(1, server.count("GET", "/v6.1.0/999"))
    }
}
