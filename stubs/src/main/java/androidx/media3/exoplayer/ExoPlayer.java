// Stand-in for AndroidX Media3 (media player library served only as an AAR): a player that decodes nothing. It takes its
// media, reports ready once prepared, plays every media as a silent clip of CLIP_DURATION_MS on the wall clock and
// reports ended at its end, and keeps its position, volume and state.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.source.MediaSource;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {
    /** How long every media plays. */
    public static long CLIP_DURATION_MS = 2000;

    private final Timer endTimer = new Timer(true);
    private TimerTask endTask;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaItem mediaItem;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean playing;
    private long position;
    private long playStartedAt;
    private float volume = 1f;

    ExoPlayer() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaItem = mediaSource.mediaItem;
    }

    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void prepare() {
        if (mediaItem != null) {
            changeState(STATE_READY);
        }
    }

    public void play() {
        if (!playing && state != STATE_ENDED) {
            playing = true;
            playStartedAt = System.currentTimeMillis();
            scheduleEnd();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        if (endTask != null) {
            endTask.cancel();
        }
    }

    private void scheduleEnd() {
        endTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    if (playing) {
                        position = CLIP_DURATION_MS;
                        playing = false;
                        changeState(STATE_ENDED);
                    }
                });
            }
        };
        endTimer.schedule(endTask, Math.max(0, CLIP_DURATION_MS - position));
    }

    public void stop() {
        pause();
        changeState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public void seekTo(long positionMs) {
        position = Math.min(positionMs, getDuration());
        playStartedAt = System.currentTimeMillis();
        if (playing) {
            endTask.cancel();
            scheduleEnd();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? Math.min(CLIP_DURATION_MS, position + System.currentTimeMillis() - playStartedAt) : position;
    }

    public long getDuration() {
        return mediaItem == null ? 0 : CLIP_DURATION_MS;
    }

    public int getBufferedPercentage() {
        return state == STATE_READY ? 100 : 0;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void mute() {
        volume = 0f;
    }

    public void unmute() {
        volume = 1f;
    }

    public VideoSize getVideoSize() {
        return new VideoSize(0, 0);
    }

    private void changeState(int newState) {
        state = newState;
        handler.post(() -> {
            for (Player.Listener listener : listeners) {
                listener.onPlaybackStateChanged(newState);
            }
        });
    }
}
