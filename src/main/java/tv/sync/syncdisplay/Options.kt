package tv.sync.syncdisplay

/**
 * What the host app may set when it creates SyncClient: the microphone's sample rate and channel
 * count, and an advertising id it already has.
 */
class Options(var sampleRate: Int? = null, var numChannel: Int? = null, var idfa: String? = null)
