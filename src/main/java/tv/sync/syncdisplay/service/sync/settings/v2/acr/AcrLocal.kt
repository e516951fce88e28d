package tv.sync.syncdisplay.service.sync.settings.v2.acr

/**
 * Local ACR settings
 *
 * @property threshold Local match threshold
 */
class AcrLocal(var threshold: Float = 0.771f) {
}
