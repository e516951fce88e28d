// Stand-in for AndroidX Media3 (media player library served only as an AAR): why preloading failed.
package androidx.media3.exoplayer.source.preload;

public class PreloadException extends Exception {
    public PreloadException(String message) {
        super(message);
    }
}
