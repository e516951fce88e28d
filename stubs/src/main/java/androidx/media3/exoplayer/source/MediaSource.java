// Stand-in for AndroidX Media3 (media player library served only as an AAR): the media a player plays.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;

public final class MediaSource {
    public final MediaItem mediaItem;

    public MediaSource(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }
}
