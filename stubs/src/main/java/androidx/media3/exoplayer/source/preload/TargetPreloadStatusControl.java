// Stand-in for AndroidX Media3 (media player library served only as an AAR): how far to preload each item.
package androidx.media3.exoplayer.source.preload;

public interface TargetPreloadStatusControl<T> {
    DefaultPreloadManager.Status getTargetPreloadStatus(T rankingData);
}
