/*
 * Holds full-screen ad parameters by id so a launched AdActivity can fetch objects that are not
 * passed in the intent. Every access locks the map, a put under an existing id replaces its entry,
 * and entries stay until removeParams.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import java.util.LinkedHashMap

internal object AdParamsRegistry {

    private val paramsById =
        LinkedHashMap<String, AdActivity.FullScreenAdParams>()

    fun getParams(fullScreenAdParamId:String):AdActivity.FullScreenAdParams? {
        synchronized(paramsById) {
            return paramsById[fullScreenAdParamId]
        }
    }

    fun removeParams(fullScreenAdParamId:String):AdActivity.FullScreenAdParams? {
        synchronized(paramsById) {
            return paramsById.remove(fullScreenAdParamId)
        }
    }

    fun putParams(
        fullScreenAdParamId:String,
        fullScreenAdParams: AdActivity.FullScreenAdParams){
        synchronized(paramsById) {
            paramsById[fullScreenAdParamId] = fullScreenAdParams
        }
    }
}
