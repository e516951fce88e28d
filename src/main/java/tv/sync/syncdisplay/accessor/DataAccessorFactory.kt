/*
 * Builds and caches one accessor chain per app and storage kind: an InMemoryDataAccessor in front
 * of a FileDataAccessor rooted at the sync directory or the temporary sync directory that Utils
 * provides. Repeated requests return the same instance until reset, which invalidates each cached
 * chain's in-memory data, destroys the chain and empties the cache.
 */
package tv.sync.syncdisplay.accessor

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File

import tv.sync.syncdisplay.Utils
import tv.sync.syncdisplay.service.sync.definitions.ExternalVars
import tv.sync.syncdisplay.service.sync.definitions.ExternalVarsDeserializer
import tv.sync.syncdisplay.service.sync.definitions.ExternalVarsSerializer

object DataAccessorFactory {
    const val LOCAL_DATA_ACCESSOR: String = "local_data_accessor"
    const val TEMP_DATA_ACCESSOR: String = "temp_data_accessor"
    /**
     * A single Gson with ExternalVars adapters is shared by every FileDataAccessor this factory
     * creates.
     */
    private val gson: Gson =
        GsonBuilder()
            .registerTypeAdapter(ExternalVars::class.java, ExternalVarsSerializer())
            .registerTypeAdapter(ExternalVars::class.java, ExternalVarsDeserializer())
            .create()
    private val dataAccessors: MutableMap<String, DataAccessor?> = LinkedHashMap()

    /**
     * Returns null for an unknown type, or when Utils gives no directory for the chosen kind.
     */
    fun getDataAccessor(
        appId: String,
        type: String,
        context: Context,
    ): DataAccessor? =
        when (type) {
            LOCAL_DATA_ACCESSOR -> {
                // Local chains are keyed by the bare appId, such as "abc". A null entry left by a
                // failed creation is retried on the next call.
                var accessor: DataAccessor? = dataAccessors[appId]
                if (accessor == null) {
                    accessor = createDataAccessor(appId, Utils.getSyncFile(context))
                    dataAccessors[appId] = accessor
                }
                accessor
            }

            TEMP_DATA_ACCESSOR -> {
                // Temporary accessors are cached under a separate key so they don't collide with local ones
                var accessor: DataAccessor? = dataAccessors["temp_$appId"]
                if (accessor == null) {
                    accessor = createDataAccessor(appId, Utils.getTmpSyncFile(context))
                    dataAccessors["temp_$appId"] = accessor
                }
                accessor
            }

            else -> null
        }

    fun reset() {
        for ((_, accessor) in dataAccessors) {
            accessor?.invalidateSettings()
            accessor?.invalidateCampaigns()
            accessor?.invalidateAudiotracks()
        }
        // Chains are destroyed only after all of them are invalidated, and the map is then emptied
        // so later requests build fresh chains.
        for (accessor in dataAccessors.values) {
            accessor?.destroy()
        }
        dataAccessors.clear()
    }

    private fun createDataAccessor(
        appId: String,
        file: File?,
    ): DataAccessor? {
        // Without a directory no chain is built, and the caller stores that null in the cache.
        file ?: return null
        val accessor = InMemoryDataAccessor()
        val fileAccessor = FileDataAccessor(appId, file, gson)
        accessor.setNextAccessor(fileAccessor)
        return accessor
    }
}
