/*
 * A process-wide holder of SDK singletons: the dispatcher config that loads read, the privacy and
 * advertising id services, the ad presenter store, and the mediation adapter factory and
 * initializer. These are built when the object is first used, while the dispatcher config
 * repository is built on first request because it needs a Context.
 */
package com.zalnelia.bluestack

import android.content.Context
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import com.zalnelia.bluestack.initialization.MediationAdaptersInitializer
import com.zalnelia.bluestack.internal.config.ConfigFetcher
import com.zalnelia.bluestack.internal.config.DispatcherConfig
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterStore
import com.zalnelia.bluestack.internal.config.DispatcherConfigRepository
import com.zalnelia.bluestack.internal.config.RendererConfiguration2
import com.zalnelia.bluestack.mediation.AdapterFactory
import com.zalnelia.bluestack.privacy.PrivacySettings
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.AdapterInstantiator
import com.zalnelia.bluestack.util.AdvertisingIdProvider
import java.io.File

/**
 * The SDK's shared services: the dispatcher config in force, privacy, the advertising id and the
 * config cache.
 */
object DependencyProvider {
    /**
     * Null until something assigns a config; the ad loader treats null as an uninitialised SDK and
     * fails with SDKUninitializedError.
     */
    var dispatcherConfig: DispatcherConfig? = null
    val privacySettings = PrivacySettings()
    val advertisingIdProvider = AdvertisingIdProvider()
    val adPresenterStore = AdPresenterStore()
    private val mediationAdaptersInitializer = MediationAdaptersInitializer()
    /**
     * One factory, with one instantiator, is shared by every caller of getMediationAdapterFactory.
     */
    private val mediationAdapterFactory = AdapterFactory(AdapterInstantiator())
    /**
     * Set on the first getDispatcherConfigRepository call; that method is synchronized, so
     * concurrent callers cannot create two DataStores on the same file.
     */
    private var dispatcherConfigRepository: DispatcherConfigRepository? = null

    /**
     * JvmStatic lets Java call DependencyProvider.getMediationAdapterFactory() without going
     * through INSTANCE.
     */
    @JvmStatic
    fun getMediationAdapterFactory(): AdapterFactory = mediationAdapterFactory

    internal fun getMediationAdaptersInitializer(): MediationAdaptersInitializer = mediationAdaptersInitializer

    /**
     * One repository for the process: DataStore allows one instance per file.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    internal fun getDispatcherConfigRepository(context: Context): DispatcherConfigRepository =
        dispatcherConfigRepository ?: DispatcherConfigRepository(
            DataStoreFactory.create(
                serializer = RendererConfiguration2.INSTANCE as Serializer<DispatcherConfig>,
                produceFile = { File(context.applicationContext.filesDir, CONFIG_FILE) },
            ),
            ConfigFetcher(),
            AdSharedPreferences(context.applicationContext),
        ).also { dispatcherConfigRepository = it }

    /**
     * The name of the file, in the app's files directory, that the config DataStore reads and
     * writes.
     */
    private const val CONFIG_FILE = "bluestack_dispatcher_config.json"
}
