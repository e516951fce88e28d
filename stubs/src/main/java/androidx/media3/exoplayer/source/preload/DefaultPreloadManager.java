// Stand-in for AndroidX Media3 (media player library served only as an AAR): keeps the items added to it as media sources,
// each counted preloaded (to the target its control gives) once the manager is invalidated.
package androidx.media3.exoplayer.source.preload;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DefaultPreloadManager {
    private final TargetPreloadStatusControl<Integer> control;
    private final Map<MediaItem, Integer> ranks = new LinkedHashMap<>();
    private final Map<MediaItem, MediaSource> sources = new LinkedHashMap<>();
    private final List<PreloadManagerListener> listeners = new CopyOnWriteArrayList<>();

    private DefaultPreloadManager(TargetPreloadStatusControl<Integer> control) {
        this.control = control;
    }

    public static final class Builder {
        private final TargetPreloadStatusControl<Integer> control;

        public Builder(Context context, TargetPreloadStatusControl<Integer> control) {
            this.control = control;
        }

        public DefaultPreloadManager build() {
            return new DefaultPreloadManager(control);
        }

        public ExoPlayer buildExoPlayer(ExoPlayer.Builder builder) {
            return builder.build();
        }
    }

    public static final class Status {
        public final long rangeMs;

        private Status(long rangeMs) {
            this.rangeMs = rangeMs;
        }

        public static Status specifiedRangeLoaded(long rangeMs) {
            return new Status(rangeMs);
        }
    }

    public void addListener(PreloadManagerListener listener) {
        listeners.add(listener);
    }

    public void add(MediaItem mediaItem, Integer rankingData) {
        ranks.put(mediaItem, rankingData);
        sources.put(mediaItem, new MediaSource(mediaItem));
    }

    public MediaSource getMediaSource(MediaItem mediaItem) {
        return sources.get(mediaItem);
    }

    /**
     * This fires onCompleted synchronously, inside invalidate, for every item whose target status
     * is non-null, again on each call and whatever range the status names; the library reports
     * only after the load has finished.
     */
    public void invalidate() {
        for (Map.Entry<MediaItem, Integer> entry : ranks.entrySet()) {
            if (control.getTargetPreloadStatus(entry.getValue()) != null) {
                for (PreloadManagerListener listener : listeners) {
                    listener.onCompleted(entry.getKey());
                }
            }
        }
    }

    public void release() {
        ranks.clear();
        sources.clear();
        listeners.clear();
    }
}
