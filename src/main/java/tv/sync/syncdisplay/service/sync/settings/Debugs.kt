package tv.sync.syncdisplay.service.sync.settings

/**
 * Debug switches of the settings, read by DebugsDeserializer.
 */
class Debugs(val values: Map<String, Boolean> = emptyMap())
