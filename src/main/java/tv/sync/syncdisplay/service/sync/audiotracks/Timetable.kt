package tv.sync.syncdisplay.service.sync.audiotracks

/**
 * A v1 audiotrack's broadcast slot ("tt" entries), kept only as read from the JSON.
 */
@Deprecated("Old format json use with remote service json v1.0")
class Timetable
