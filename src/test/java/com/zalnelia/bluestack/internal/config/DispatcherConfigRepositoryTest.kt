/*
 * Checks the dispatcher config repository against a local stub server, a new one started before
 * and closed after each test. The first test sets the config lifetime the server hands out to make
 * a cached config expire, then counts GET requests to tell a network fetch from a cache hit. The
 * second checks that an unknown app id gives a failed Result after one request.
 */
package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.DependencyProvider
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
    /**
     * A getter, so the application is read from the runtime environment on each use.
     */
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
        // A negative lifetime makes the config already expired on arrival, so the next load has to
        // go back to the server.
        server.configLifetimeSeconds = -60

        val expired = repository.loadConfig("4321", context).getOrThrow()
        assertEquals(4321, expired.appId)
        assertEquals("mngperf", expired.findAdServer("/4321/banner", 1)!!.adapter)
        assertEquals(listOf("criteo"), expired.adapterInitConfigs.map { it.name })
        assertTrue(expired.isExpired())

        // The cached config has expired: it is fetched again, with the expiry the cache holds.
        server.configLifetimeSeconds = 3600
        val fresh = repository.loadConfig("4321", context).getOrThrow()
        // Two GETs: the first load and the refetch.
        assertEquals(2, server.count("GET", "/v6.1.0/4321"))
        // received keeps requests in arrival order, so index 1 is the refetch.
        assertEquals(expired.expires, server.received[1].header("Expires"))
        assertFalse(fresh.isExpired())

        // Unexpired: the cache answers and the server hears nothing more.
        assertEquals(4321, repository.loadConfig("4321", context).getOrThrow().appId)
        assertEquals(2, server.count("GET", "/v6.1.0/4321"))
    }

    @Test
    fun anUnknownAppFails() = runBlocking {
        // loadConfig reports the failure in its Result rather than throwing, so isFailure can be
        // checked directly.
        val result = DependencyProvider.getDispatcherConfigRepository(context).loadConfig("999", context)
        assertTrue(result.isFailure)
        assertEquals(1, server.count("GET", "/v6.1.0/999"))
    }
}
