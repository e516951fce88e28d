/*
 * Supplies a remote configuration, suspending until it arrives or fails.
 */
package remote.config

import config.RemoteConfig

interface RemoteConfigSource {
    suspend fun fetchRemoteConfig(timeout: Long): RemoteConfig
}
