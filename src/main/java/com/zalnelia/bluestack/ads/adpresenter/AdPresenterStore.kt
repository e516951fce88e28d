/*
 * Keeps ad presenters keyed by ad id in a concurrent map, so they can be stored, looked up and
 * removed from different threads. Storing under an id that is already present replaces the old
 * presenter without destroying it. The snapshot getters copy the keys or entries, so callers can
 * iterate them while the map changes.
 */
package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep

import com.zalnelia.bluestack.util.DebugLog

import java.util.concurrent.ConcurrentHashMap

@Keep
class AdPresenterStore {
    private val adPresenterMap = ConcurrentHashMap<String, AdPresenter>()
    private val TAG = AdPresenterStore::class.java.simpleName
    fun store(adId: String, adPresenter: AdPresenter) {
        adPresenterMap[adId] = adPresenter
    }

    fun remove(adId: String): AdPresenter? {
        // Removing only detaches the presenter; the caller owns it and must call destroy.
        return adPresenterMap.remove(adId)
    }

    operator fun get(adId: String): AdPresenter? {
        return adPresenterMap[adId]
    }
    val activePresenterCount: Int
        get() = adPresenterMap.size
    val activeAdIds: Set<String>
        get() = adPresenterMap.keys.toSet()
    fun getAdPresenterMap(): Map<String, AdPresenter> {
        return adPresenterMap.toMap()
    }
    fun hasAdPresenter(adId: String): Boolean {
        return adPresenterMap.containsKey(adId)
    }
    fun clearAllAdPresenters() {
        DebugLog.d(TAG, "Clearing all AdPresenter instances. Count: ${adPresenterMap.size}")
        // Each presenter is destroyed inside its own try, so one failing destroy does not stop the
        // others from being destroyed.
        adPresenterMap.values.forEach { adPresenter ->
            try {
                adPresenter.destroy()
            } catch (e: Exception) {
                DebugLog.e(TAG, "Error destroying AdPresenter during clear", e)
            }
        }
        adPresenterMap.clear()
    }
}
