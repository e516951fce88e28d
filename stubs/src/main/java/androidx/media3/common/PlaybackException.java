// Stand-in for AndroidX Media3 (media player library served only as an AAR): why playback failed.
package androidx.media3.common;

public class PlaybackException extends Exception {
    public PlaybackException(String message) {
        super(message);
    }
}
