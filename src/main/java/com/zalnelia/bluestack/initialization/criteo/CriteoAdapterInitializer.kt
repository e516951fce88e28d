/*
 * Builds a cold flow that starts the Criteo SDK through reflection and emits one AdapterStatus
 * each time it is collected. The config's params are turned into JSON to read the publisher id and
 * the ad units array. An empty id, a missing Criteo SDK class or a missing bridge class each yield
 * NOT_READY with a reason. When both classes exist, constructing the bridge class with the
 * publisher id, the context and the ad units starts Criteo, and the status is UNKNOWN because no
 * completion is awaited. Any exception thrown inside becomes NOT_READY carrying the exception's
 * message.
 */
package com.zalnelia.bluestack.initialization.criteo

import android.content.Context
import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.enumeration.AdapterInitializationState
import com.zalnelia.bluestack.initialization.AdapterInitializer
import com.zalnelia.bluestack.models.AdapterStatus
import com.zalnelia.bluestack.util.AdapterInstantiator
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.SDKUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/**
 * CriteoAdapterInitializer is a class that implements the AdapterInitializer interface.
 * It provides functionality to initialize the Criteo adapter.
 */
internal class CriteoAdapterInitializer : AdapterInitializer {

    private val initializerName = "CriteoAdapterInitializer"
    /**
     * Initializes the Criteo adapter.
     *
     * @param context The context used for initialization.
     * @param adapterInitConfig The configuration for the adapter initialization.
     * @return A Flow of AdapterStatus representing the initialization status of the adapter.
     */
    override fun initialize(context: Context,
                            adapterInitConfig: AdapterInitConfig): Flow<AdapterStatus> {
        return flow {
            try {
                // The params are passed through kotlinx serialization into org.json so that
                // optString and optJSONArray can read them. A missing "publisherId" gives an empty
                // string, and a missing "adunits" gives null, which is passed on unchanged.
                val jsonStr = Json.encodeToString(adapterInitConfig.params)
                val jsonObj = JSONObject(jsonStr)
                val publisherId = jsonObj.optString("publisherId")
                val jArray = jsonObj.optJSONArray("adunits")

                if (publisherId.isEmpty()) {
                    emit(
                        AdapterStatus(
                            AdapterInitializationState.NOT_READY, adapterInitConfig.name,
                            "Criteo publisher id can not be empty"
                        )
                    )
                } else {
                    // The SDK is looked up by name, so the app need not bundle Criteo; when it is
                    // absent, no bridge is constructed.
                    if (SDKUtils.isClass("com.criteo.publisher.Criteo")) {
                        val cls = "com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit"
                        if (SDKUtils.isClass(cls)) {
                            // Only the constructor's side effects matter here; the new instance is
                            // not kept.
                            AdapterInstantiator.getConstructor2(
                                Class.forName(cls),
                                String::class.java, Context::class.java, JSONArray::class.java
                            ).newInstance(publisherId, context, jArray)
                            emit(
                                AdapterStatus(
                                    AdapterInitializationState.UNKNOWN, adapterInitConfig.name,
                                    "Adapter Criteo has init state UNKNOWN"
                                )
                            )
                        } else {
                            emit(
                                AdapterStatus(
                                    AdapterInitializationState.NOT_READY, adapterInitConfig.name,
                                    "Criteo initializer class not found"
                                )
                            )
                        }
                    } else {
                        emit(
                            AdapterStatus(
                                AdapterInitializationState.NOT_READY, adapterInitConfig.name,
                                "Criteo class not found"
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Reflection and JSON failures land here and are reported as a status rather than
                // thrown to the collector.
                DebugLog.d(initializerName, "Criteo Exception $e")
                emit(
                    AdapterStatus(
                        AdapterInitializationState.NOT_READY, adapterInitConfig.name, e.message
                    )
                )
            }
        }
    }
}
