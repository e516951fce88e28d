/*
 * Converts the internal AdServer config into the util Server model and maps the public Gender to
 * the perf SDK Gender. convertAdServerToServer first builds one child Server for each header
 * bidder config, then wraps them in a Server for the parent. The private helper copies each params
 * map into a new HashMap.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.util.Gender
import com.zalnelia.bluestack.util.Server

internal fun convertAdServerToServer(adServer: AdServer): Server {
    val headerBidderServers = mutableListOf<Server>()
    // Only one level of nesting is built, because the children never get their own bidder list.
    for(hbConfig in adServer.headerBidderConfigs){
        headerBidderServers.add(
            Server(
                convertAdServerParamsToServerParams(hbConfig.params), hbConfig.name,hbConfig.adapter,hbConfig.priority,null //No Header bidder for header bidder
            )
        )
    }
    return Server(convertAdServerParamsToServerParams(adServer.params), adServer.name,adServer.adapter,adServer.priority,headerBidderServers)
}

/**
 * A new HashMap is filled entry by entry, and the default empty map gives an empty HashMap.
 */
private fun convertAdServerParamsToServerParams(params: Map<String, String> = emptyMap()): HashMap<String, String> {
    val serverParams = hashMapOf<String, String>()
    for(p in params){
        serverParams[p.key] = p.value
    }
    return serverParams
}

// Maps the public gender to the perf SDK gender; unknown values map to null
internal fun com.zalnelia.bluestack.util.Gender.toGender() : com.zalnelia.bluestack.sdk.perf.util.Gender? {
    return when(this){
        Gender.GenderMale -> com.zalnelia.bluestack.sdk.perf.util.Gender.MALE
        Gender.GenderFemale -> com.zalnelia.bluestack.sdk.perf.util.Gender.FEMALE
        else -> null
    }
}
