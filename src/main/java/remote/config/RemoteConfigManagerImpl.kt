/*
 * Turns a callback-based configuration fetch into one suspending call. fetchRemoteConfig builds a
 * delegate manager through the injected factory and gives it a listener bound to a fresh
 * rendezvous channel. It then starts the fetch and waits for the listener to send a config or
 * close the channel with an error. The wait is capped by the constructor's timeoutMillis, apart
 * from the timeout handed to the delegate. Any failure during the wait is rethrown as AdException.
 */
package remote.config

import config.ConfigClient
import config.ConfigManager
import config.ConfigResponse
import config.RemoteConfig
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import sdk.SdkDefaults
import app.debug.AppLogger
import sdk.SdkVersion
import sdkerror.SasException as AdException

class RemoteConfigManagerImpl(
    private val context: Context,
    private val timeoutMillis: Long = 5_000L,
    private val delegateRemoteConfigManagerFactory: (Context, ConfigResponse) -> ConfigManager = { ctx, listener ->
        ConfigClient(
            ctx, listener,
            System.getProperty("callara.config.url", "https://mobileconfig.cdn.example/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER"),
            null,
            SdkVersion.current(),
            SdkDefaults.defaults()
        )
    },
) : RemoteConfigSource {

    override suspend fun fetchRemoteConfig(timeout: Long): RemoteConfig {
        val channel = Channel<RemoteConfig>()
        val listener = ConfigListener(channel)
        // A new channel, listener and delegate are made on every call, so calls share no state.
        val manager = delegateRemoteConfigManagerFactory(context, listener)
        manager.fetch(timeout.toInt(), false)

        val remoteConfig = try {
            // receive suspends until the listener sends; if onError closed the channel with an
            // exception, receive throws it into the catch below.
            withTimeout(timeoutMillis) { channel.receive() }
        } catch (e: Exception) {
            // Closing lets a late send from the listener fail, and that failure is swallowed
            // there, instead of suspending with no receiver.
            channel.close()
            throw AdException(e.localizedMessage ?: "Cause : $e")
        }

        val log = AppLogger.getInstance()
        // Only warns when the fetched revision is newer; the config is returned either way.
        if (remoteConfig.config.revision > SdkVersion.current()) {
            log.warn("[ADSDK] Warning: a newer version of the SDK exists!")
            log.warn("[ADSDK] Warning: ${remoteConfig.config.message}")
        }

        return remoteConfig
    }

    // Bridges the delegate's callbacks into the channel; errors close it, and results are sent
    // from a new coroutine because send suspends until received.
    internal class ConfigListener(private val channel: SendChannel<RemoteConfig>) : ConfigResponse {
        override fun onError(e: Exception) {
            channel.close(e)
        }

        override fun onConfigurationFetched(remoteConfig: RemoteConfig) {
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    channel.send(remoteConfig)
                } catch (e: Exception) {
                    // send failures are ignored
                }
            }
        }
    }
}
