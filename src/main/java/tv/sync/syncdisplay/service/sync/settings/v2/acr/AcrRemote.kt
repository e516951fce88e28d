package tv.sync.syncdisplay.service.sync.settings.v2.acr

/**
 * Remote ACR settings
 *
 * @property enabled Remote ACR on or off
 * @property threshold Remote match threshold
 * @property interval Hash interval
 * @property size Buffer and hash sizes
 * @property url Remote ACR API address
 */
class AcrRemote(
    var enabled: Boolean = false,
    var threshold: Float = 0.5f,
    var interval: Int = 10,
    var size: AcrRemoteBuffer = AcrRemoteBuffer(),
    var url: String? = ""
)
