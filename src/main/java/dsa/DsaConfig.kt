package dsa

/**
 * The Digital Services Act block of an ad; rawValue is the block's JSON text, kept as the ad's
 * metadata.
 */
data class DsaConfig(
    val behalf: String,
    val paid: String,
    val adRender: DsaAdRender,
    val pubRender: DsaPubRender,
    val transparency: List<DsaTransparency>,
    val rawValue: String,
)
