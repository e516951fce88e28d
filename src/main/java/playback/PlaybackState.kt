package playback

/** The player state a playback metric was taken in. */
interface PlaybackState
