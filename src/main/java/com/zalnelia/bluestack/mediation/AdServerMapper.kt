package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.internal.config.HeaderBidderConfig
import com.zalnelia.bluestack.sdk.perf.util.Gender
import com.zalnelia.bluestack.util.Server
import java.util.HashMap

/**
 * Converts the internal ad server configuration models to the public [Server] model.
 *
 * Also provides gender type conversion between the bluestack [com.zalnelia.bluestack.util.Gender]
 * and the perf SDK's [Gender] enum.
 */
object AdServerMapper {

    /**
     * Converts [AdServer] → [Server], including nested [HeaderBidderConfig]
     * entries converted to [Server] entries without header bidders.
     *
     * @param adServer the internal ad server configuration
     * @return a [Server] instance for the bluestack-sdk
     */
    @JvmStatic
    fun toServer(adServer: AdServer): Server {
        val headerBidders = mutableListOf<Server>()
        // Header bidders are flattened one level: each becomes a Server whose own header-bidder
        // list is null.
        for (bidder in adServer.headerBidderConfigs) {
            headerBidders.add(
                Server(
                    copyParams(bidder.params),
                    bidder.name,
                    bidder.adapter,
                    bidder.priority,
                    null,
                )
            )
        }
        return Server(
            copyParams(adServer.params),
            adServer.name,
            adServer.adapter,
            adServer.priority,
            headerBidders,
        )
    }

    /**
     * Creates a regular [HashMap] copy of a [Map].
     */
    private fun copyParams(source: Map<String, String>): HashMap<String, String> {
        // Each Server gets a new HashMap, so changing that map leaves the source params untouched.
        val copy = HashMap<String, String>()
        for ((key, value) in source.entries) {
            copy[key] = value
        }
        return copy
    }

    /**
     * Converts [com.zalnelia.bluestack.util.Gender] to the perf SDK's
     * [Gender] enum.
     *
     * @return the converted gender, or null for any other value
     */
    @JvmStatic
    fun toSdkGender(gender: com.zalnelia.bluestack.util.Gender): Gender? {
        // Only male and female map across; every other value gives null, and RequestBuilders then
        // leaves gender unset.
        return when (gender) {
            com.zalnelia.bluestack.util.Gender.GenderMale -> Gender.MALE
            com.zalnelia.bluestack.util.Gender.GenderFemale -> Gender.FEMALE
            else -> null
        }
    }
}
