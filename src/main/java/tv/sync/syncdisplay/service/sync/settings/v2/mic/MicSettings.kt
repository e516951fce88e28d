package tv.sync.syncdisplay.service.sync.settings.v2.mic

/**
 * Microphone settings
 *
 * @property nbLaunches Number of launches before start
 * @property url Consent URL
 */
class MicSettings(var nbLaunches: Int = 0, var url: String? = "") {
}
