/*
 * Converts between a metadata map and a Bundle. Int, Long, Double and Boolean keep their types,
 * null stays null, and any other value becomes its toString text.
 */
package tv.sync.syncdisplay.display

import android.os.Bundle

/**
 * Carries display metadata through a Message Bundle, keeping each value's type.
 */
object DisplayHelper {
    fun mapToBundle(map: Map<String, Any?>?): Bundle? {
        if (map == null) return null
        val bundle = Bundle()
        map.forEach { (key, value) ->
            when (value) {
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Double -> bundle.putDouble(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                null -> bundle.putString(key, null)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    /**
     * Bundle.get is deprecated but returns any stored type, so values come back with the types
     * that mapToBundle gave them.
     */
    @Suppress("DEPRECATION")
    fun bundleToMap(bundle: Bundle?): Map<String, Any?>? =
        bundle?.keySet()?.associateWith { bundle.get(it) }
}
