// Stand-in for androidx.media3 (served only as an AAR): the player states and listener the display SDK's video player uses.
package androidx.media3.common;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }
    }
}
