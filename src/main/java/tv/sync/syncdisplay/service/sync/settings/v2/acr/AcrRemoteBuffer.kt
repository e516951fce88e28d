package tv.sync.syncdisplay.service.sync.settings.v2.acr

/**
 * Remote ACR buffer settings
 *
 * @property buffer Buffer size
 * @property hash Hash size
 */
class AcrRemoteBuffer(var buffer: Int = 60, var hash: Int = 30) {
}
