package playback

/** The player a playback metric comes from. */
interface PlaybackSource
