package placement

import org.json.JSONObject

/**
 * A seller-defined content of a placement, sent in the ad call's "sdc" list.
 */
class PlacementExtra(private val values: Map<String, Any>) {
    fun toJson(): JSONObject? = values.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
}
