/*
 * Wraps an access-ordered LinkedHashMap, so get and put move a key to the end and entries iterate
 * from least to most recently accessed.
 */
package util

import java.util.LinkedHashMap

class LruCache<K : Any, V : Any>(initialCapacity: Int, loadFactor: Float) {

    private val map = LinkedHashMap<K, V>(initialCapacity, loadFactor, true) // accessOrder = true

    operator fun get(key: K): V? =
            map[key]

    val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = map.entries

    val isEmpty: Boolean
        get() = map.isEmpty()

    fun put(key: K, value: V): V? =
            map.put(key, value)

    fun remove(key: K): V? =
            map.remove(key)
}
