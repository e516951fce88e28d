package config

/**
 * Static settings of the web renderer: where the MRAID bridge script is served from.
 */
class SdkConfig private constructor() {

    fun getMraidBridgeUrl(): String = "https://static.example/sdk/mraid/mraid-bridge.js"

    enum class PlacementType(val value: String) { INLINE("inline"), INTERSTITIAL("interstitial") }

    enum class Orientation(val value: String) { PORTRAIT("portrait"), LANDSCAPE("landscape"), NONE("none") }

    companion object {
        private val instance = SdkConfig()

        @JvmStatic
        fun getInstance(): SdkConfig = instance
    }
}
