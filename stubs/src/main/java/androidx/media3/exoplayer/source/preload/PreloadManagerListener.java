// Stand-in for AndroidX Media3 (media player library served only as an AAR): what a preload manager's listeners hear.
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;

public interface PreloadManagerListener {
    default void onCompleted(MediaItem mediaItem) {
    }

    default void onError(PreloadException exception) {
    }
}
