package tv.sync.syncdisplay.service.sync.settings.v2.acr

/**
 * ACR Settings
 *
 * @property local Local ACR settings
 * @property remote Remote ACR settings
 */
class AcrSettings {
    /**
     * Defaults to a local match threshold of 0.771.
     */
    var local: AcrLocal = AcrLocal()
    var remote: AcrRemote = AcrRemote()
}
