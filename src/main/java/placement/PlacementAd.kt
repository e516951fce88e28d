package placement

import org.json.JSONObject

/**
 * A seller-defined audience of a placement, sent in the ad call's "sda" list.
 */
class PlacementAd(private val values: Map<String, Any>) {
    fun toJson(): JSONObject? = values.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
}
