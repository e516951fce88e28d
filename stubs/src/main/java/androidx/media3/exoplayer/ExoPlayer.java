// Stand-in for androidx.media3's ExoPlayer (served only as an AAR): a player that decodes nothing; it
// "plays" each item for PLAY_LENGTH_MS on the main looper's clock, reporting its state, position and end,
// and keeps its volume.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.source.MediaSource;
import java.util.ArrayList;
import java.util.List;

public interface ExoPlayer extends Player {
    long PLAY_LENGTH_MS = 4000;

    void setMediaItem(MediaItem mediaItem);

    void setMediaSource(MediaSource mediaSource);

    MediaItem getCurrentMediaItem();

    void prepare();

    void play();

    void pause();

    void stop();

    void release();

    void seekTo(long positionMs);

    boolean isPlaying();

    void addListener(Player.Listener listener);

    void setVideoSurface(Surface surface);

    void setVolume(float volume);

    float getVolume();

    void mute();

    void unmute();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    int getPlaybackState();

    VideoSize getVideoSize();

    final class Builder {
        public Builder(Context context) {
        }

        public ExoPlayer build() {
            return new Clocked();
        }
    }

    final class Clocked implements ExoPlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<Player.Listener> listeners = new ArrayList<>();
        private MediaItem item;
        private int state = STATE_IDLE;
        private float volume = 1f;
        private long position;
        private long playingSince = -1;

        @Override public void setMediaItem(MediaItem mediaItem) { item = mediaItem; position = 0; }
        @Override public void setMediaSource(MediaSource mediaSource) { setMediaItem(mediaSource.mediaItem); }
        @Override public MediaItem getCurrentMediaItem() { return item; }
        /**
         * This goes straight to READY with no BUFFERING step and does nothing when no item is set;
         * the library reports BUFFERING first.
         */
        @Override public void prepare() { if (item != null) setState(STATE_READY); }
        @Override public void addListener(Player.Listener listener) { listeners.add(listener); }
        /**
         * The surface is ignored, so nothing is ever drawn.
         */
        @Override public void setVideoSurface(Surface surface) { }
        @Override public void setVolume(float volume) { this.volume = volume; }
        @Override public float getVolume() { return volume; }
        @Override public void mute() { volume = 0f; }
        @Override public void unmute() { volume = 1f; }
        /**
         * An unknown duration is -1 here, not C.TIME_UNSET as in the library, and every item lasts
         * PLAY_LENGTH_MS.
         */
        @Override public long getDuration() { return item == null ? -1 : PLAY_LENGTH_MS; }
        @Override public int getBufferedPercentage() { return state == STATE_READY ? 100 : 0; }
        @Override public int getPlaybackState() { return state; }
        @Override public boolean isPlaying() { return playingSince >= 0; }
        @Override public VideoSize getVideoSize() { return new VideoSize(0, 0); }

        @Override public long getCurrentPosition() {
            long now = playingSince < 0 ? position : position + SystemClock.uptimeMillis() - playingSince;
            return Math.min(now, PLAY_LENGTH_MS);
        }

        @Override public void play() {
            // A play call before READY is dropped, whereas ExoPlayer keeps playWhenReady and
            // starts once it becomes ready.
            if (state != STATE_READY || playingSince >= 0) return;
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(this::end, PLAY_LENGTH_MS - position);
        }

        @Override public void pause() {
            if (playingSince < 0) return;
            position = getCurrentPosition();
            playingSince = -1;
            handler.removeCallbacksAndMessages(null);
        }

        @Override public void seekTo(long positionMs) {
            boolean playing = isPlaying();
            pause();
            position = Math.min(positionMs, PLAY_LENGTH_MS);
            if (playing) play();
        }

        @Override public void stop() {
            pause();
            setState(STATE_IDLE);
        }

        @Override public void release() {
            stop();
            item = null;
            listeners.clear();
        }

        private void end() {
            position = PLAY_LENGTH_MS;
            playingSince = -1;
            setState(STATE_ENDED);
        }

        private void setState(int newState) {
            state = newState;
            for (Player.Listener listener : new ArrayList<>(listeners)) listener.onPlaybackStateChanged(newState);
        }
    }
}
