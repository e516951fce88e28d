/*
 * Plays one video ad inside a RelativeLayout that stacks a cover image, a background view, a
 * TextureView, a tap-catching mask, a spinner and a control layer. Callers build the view and then
 * call setMediaData with a URL. That method creates an ExoPlayer if none was passed in, applies
 * the audio mode, hooks player state changes and TextureView surface callbacks, and starts
 * preparing. When the player first reports ready, onVideoPrepared sizes the texture. startPlayback
 * and pausePlayback then flip the paused and playStarted flags and notify VideoListener, while a
 * 50 ms main-thread loop reports position and a repeating task polls buffering for
 * VideoInfoListener. release frees the player, surface, frame bitmaps and listeners and nulls most
 * fields, including handler and player.
 */
package com.zalnelia.bluestack.sdk.perf.video.util;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.MediaItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.media3.exoplayer.ExoPlayer;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.vast.VastView;
import com.zalnelia.bluestack.sdk.perf.vast.util.CompanionAdConfiguration;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.DelayedTaskScheduler;
import com.zalnelia.bluestack.util.MainThreadUtils;
import com.zalnelia.bluestack.util.audiofocus.AudioFocusController;
import com.zalnelia.bluestack.util.audiofocus.AudioFocusControllerFactory;

public class BlurVideoView extends RelativeLayout {
  private AudioManager.OnAudioFocusChangeListener audioFocusListener;
  private AudioFocusController audioFocusController;
  private AudioManager audioManager;
  private Bitmap coverPlaceholder;
  private View backgroundView;
  private VideoEndCardView controlLayer;
  private FrameLayout clickMask;
  private TextureView videoTexture;
  private ExoPlayer player;
  private Bitmap firstFrame;
  private Bitmap lastFrame;
  private ImageView coverImage;
  private ProgressBar progressBar;
  private DelayedTaskScheduler progressTimer;
  private VideoListener videoListener;
  private VideoInfoListener videoInfoListener;
  private VideoSettings videoSettings;
  private Handler handler;
  private Runnable progressRunnable;
  /**
   * Set by pausePlayback and cleared by startPlayback; it decides whether startPlayback reports
   * videoResumed or videoPlay.
   */
  private boolean paused;
  /**
   * Guards startPlayback against running twice in a row; pausePlayback and handleCompletion clear
   * it so playback can start again.
   */
  private boolean playStarted;
  /**
   * Becomes true on the first startPlayback or through setIsMediaPrepared, and from then on it
   * lets window-focus and surface callbacks start or pause playback automatically; it is separate
   * from the prepared flag below.
   */
  private boolean isMediaPrepared;
  private boolean hasWindowFocus = true;
  private int backgroundColor = 0xff000000;
  /**
   * Tracked volume, either 0 or 1 as set in this class; savedVolume keeps the value across an
   * audio focus loss so a later gain can restore it.
   */
  private float mediaVolume;
  private float savedVolume;
  private Surface videoSurface;
  /**
   * Keeps scheduleLayoutUpdate from registering more than one global-layout listener at a time.
   */
  boolean layoutPending = false;

  /**
   * These two flags flip as a pair so videoBufferStart and videoBufferEnd fire alternately, once
   * each per buffering round.
   */
  private boolean bufferingStarted = false;
  private boolean bufferingEnded = false;
  /**
   * Set once the player first reaches the ready state; the ready callback only runs
   * onVideoPrepared while it is false, and stopPlayback only calls player.stop after it is set.
   */
  private boolean prepared = false;
  private String logTag = "BlurVideoView";

  public BlurVideoView(Context context, VideoSettings videoSettings, int backgroundColor) {
    super(context);
    this.handler = new Handler(Looper.getMainLooper());
    // The runnable reports progress only while the player is actually playing, but it reposts
    // itself every 50 ms regardless, so the loop keeps running until stopProgressUpdates removes
    // it.
    this.progressRunnable = new Runnable() {
      @Override
      public void run() {
        if (BlurVideoView.this.videoListener != null && player != null && player.isPlaying()) {
          BlurVideoView.this.videoListener.videoProgress((int) player.getCurrentPosition());
        }
        handler.postDelayed(this, 50);
      }
    };
    this.setKeepScreenOn(true);
    this.videoSettings = videoSettings;
    this.backgroundColor = backgroundColor;
    initView(context, null);
  }

  public BlurVideoView(Context context, VideoSettings videoSettings, int backgroundColor, RequestAdResponse requestAdResponse) {
    super(context);
    this.handler = new Handler(Looper.getMainLooper());
    this.progressRunnable = new Runnable() {
      @Override
      public void run() {
        if (videoListener != null && player != null && player.isPlaying()) {
          videoListener.videoProgress((int) player.getCurrentPosition());
        }
        handler.postDelayed(this, 50);
      }
    };
    this.setKeepScreenOn(true);
    this.videoSettings = videoSettings;
    this.backgroundColor = backgroundColor;
    initView(context, requestAdResponse);
  }

  /**
   * With a player supplied here, setMediaData neither builds a player nor sets a media item, so
   * this player must already hold its item.
   */
  public BlurVideoView(Context context, VideoSettings videoSettings, int backgroundColor, RequestAdResponse requestAdResponse, ExoPlayer player) {
    super(context);
    this.handler = new Handler(Looper.getMainLooper());
    this.progressRunnable = new Runnable() {
      @Override
      public void run() {
        if (videoListener != null && BlurVideoView.this.player != null && BlurVideoView.this.player.isPlaying()) {
          videoListener.videoProgress((int) BlurVideoView.this.player.getCurrentPosition());
        }
        handler.postDelayed(this, 50);
      }
    };
    this.setKeepScreenOn(true);
    this.videoSettings = videoSettings;
    this.backgroundColor = backgroundColor;
    this.player = player;
    initView(context, requestAdResponse);
  }


  /**
   * Listeners receive the control layer's event strings, the same ones the internal listener in
   * setupControlLayer handles.
   */
  public void addControlListener(VideoEndCardView.VideoEventListener videoAudioListener) {
    controlLayer.addListener(videoAudioListener);
  }

  /**
   * Returns null rather than false when there are no settings, so unboxing the result needs a null
   * check.
   */
  public Boolean isAutoplay() {
    if (videoSettings != null) {
      return videoSettings.getAutoplay();
    }
    return null;
  }

  public void seekTo(int position) {
    if (player != null) {
      player.seekTo(position);
    }
  }


  public boolean isPaused() {
    return paused;
  }

  /**
   * Clearing playStarted lets the next startPlayback pass its guard, and setting paused makes that
   * call report videoResumed instead of videoPlay.
   */
  public void pausePlayback() {
    paused = true;
    playStarted = false;
    if (player != null) {
      player.pause();
    }
    if (videoListener != null) {
      videoListener.videoPaused();
    }
    stopProgressUpdates();
  }

  /**
   * Returns at once while playback is marked started, so repeated focus or surface callbacks do
   * not restart the player or emit duplicate events.
   */
  public void startPlayback() {
    if (playStarted) {
      return;
    }
    if (mediaVolume > 0) {
      requestAudioFocus();
    }
    controlLayer.onReplay();
    // If the view or the video size is still zero, this defers the fit to the next global layout
    // instead of sizing now.
    adjustVideoSize();
    isMediaPrepared = true;
    if (player != null) {
      player.play();
      startProgressUpdates();

      // The flag is set only when a listener is present, so a start is still reported on a later
      // call once a listener has been attached.
      if (!bufferingStarted) {
        if (videoInfoListener != null) {
          videoInfoListener.videoBufferStart();
          bufferingStarted = true;
          bufferingEnded = false;
        }
      }
    }

    // For example, the first call has paused false and reports videoPlay, while a call after
    // pausePlayback reports videoResumed; videoPlay always receives false here, since the guard
    // above returns whenever playStarted is true.
    if (paused) {
      if (videoListener != null) {
        videoListener.videoResumed();
      }
    } else {
      if (videoListener != null) {
        videoListener.videoPlay(playStarted);
      }
    }
    paused = false;
    playStarted = true;
  }

  /**
   * Reads the buffered percentage on the main thread through MainThreadUtils, because it is driven
   * by the repeating scheduler task set up in setMediaData.
   */
  private void startBufferPolling() {
    if (player != null) {
      MainThreadUtils.runOnMainThread(getContext(), () -> updateBuffering());
    }
  }

  private void updateBuffering() {
    if (player != null) {
      int percent = player.getBufferedPercentage();
      onBufferingUpdate(percent);
    }
  }

  /**
   * Ends a buffering round only at exactly 100 percent. For example, a reading of 60 does nothing,
   * while a reading of 100 reports videoBufferEnd once, resets both flags so the next
   * startPlayback can report a new start, and cancels the polling timer.
   */
  private void onBufferingUpdate(int percent) {
    if (!bufferingEnded && percent == 100 && videoInfoListener != null) {
      videoInfoListener.videoBufferEnd();
      bufferingEnded = true;
      bufferingStarted = false;
      if (progressTimer != null) {
        progressTimer.cancel();
      }
    }
  }

  public void startProgressUpdates() {
    if (handler != null && progressRunnable != null) {
      handler.post(progressRunnable);
    }
  }

  /**
   * The player is stopped only after it has reached ready, and any exception is logged and
   * swallowed; the progress loop and the audio focus call run either way.
   */
  public void stopPlayback() {
    if (prepared && player != null) {
      try {
        player.stop();
      } catch (Exception e) {
        DebugLog.d("BlurVideoView", "Exception" + e.getMessage());
      }
    }
    stopProgressUpdates();
    abandonAudioFocus();
  }

  public void stopProgressUpdates() {
    if (handler != null && progressRunnable != null) {
      handler.removeCallbacks(progressRunnable);
    }
  }

  public CompanionAdConfiguration getCompanionConfig() {
    return controlLayer.getCompanionConfig();
  }

  /**
   * Returns milliseconds cast from the player's long value, or -1 when there is no player.
   */
  public int getMediaDuration() {
    return player != null ? (int) player.getDuration() : -1;
  }

  public int getMediaProgress() {
    return player != null ? (int) player.getCurrentPosition() : 0;
  }

  public float getMediaVolume() {
    return mediaVolume;
  }

  /**
   * A rotation or other configuration change changes the view bounds, so the texture is re-fitted
   * after the next layout pass.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    scheduleLayoutUpdate();
  }

  /**
   * Automatic resume and pause only apply once media is marked prepared; startPlayback's own guard
   * absorbs repeated gains.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    hasWindowFocus = hasFocus;

    if (hasFocus) {
      if (isMediaPrepared) {
        startPlayback();
      }
    } else {
      if (isMediaPrepared) {
        pausePlayback();
      }
    }
  }


  /**
   * Swaps in a different controller and reattaches the listener built in setupAudioManager, so
   * focus changes keep driving the volume logic there.
   */
  void setAudioFocusController(AudioFocusController controller) {
    this.audioFocusController = controller;
    if (controller != null) {
      controller.setFocusChangeListener(audioFocusListener);
    }
  }

  public void setCoverPlaceholder(Bitmap coverPlaceholder) {
    this.coverPlaceholder = coverPlaceholder;
  }

  public void setIsMediaPrepared(boolean v) {
    isMediaPrepared = v;
  }

  /**
   * The spinner is shown here and hidden in onVideoPrepared. Everything below dereferences player,
   * videoTexture and videoSettings, so this must run after construction and before release.
   */
  public void setMediaData(String videoURL) {
    progressBar.setVisibility(VISIBLE);
    if (player == null) {
      player = new ExoPlayer.Builder(this.getContext()).build();
      player.setMediaItem(MediaItem.fromUri(videoURL));
    }

      applyAudioSetting();
    player.addListener(new Player.Listener() {
      @Override
      public void onPlaybackStateChanged(int state) {
        // 3: ready, 4: ended
        if (!prepared && state == 3) {
          // Since onVideoPrepared sets prepared, later returns to the ready state (after a seek or
          // rebuffer, for instance) do not rerun it.
          onVideoPrepared();
        } else if (state == 4) {
          handleCompletion();
        }
      }

      @Override
      public void onPlayerError(PlaybackException error) {
        if (videoListener != null) {
          videoListener.videoError();
        }
        DebugLog.e(logTag, "Player error: " + error.getMessage());
      }
    });

    // Polls buffering on a repeating schedule until onBufferingUpdate sees 100 percent or release
    // cancels the timer.
    progressTimer = DelayedTaskScheduler.getInstance();
    progressTimer.scheduleRepeating(1000, 1000, () -> startBufferPolling());

    // Each new SurfaceTexture is wrapped in a fresh Surface. The player is detached from the old
    // surface before that surface is released, so it never renders into a released one.
    videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        player.setVideoSurface(null);
        releaseVideoSurface();
        videoSurface = new Surface(surface);
        player.setVideoSurface(videoSurface);
        if (isMediaPrepared) {
          startPlayback();
        }
        // In blur mode the background view's alpha comes from the opacity setting (the default "0"
        // makes it fully transparent); otherwise the view gets a solid color at full alpha.
        if (videoSettings.getBlur()) {
          backgroundView.setAlpha(videoSettings.getOpacity());
        } else {
          backgroundView.setBackgroundColor(backgroundColor);
          backgroundView.setAlpha(1.0f);
        }
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Surfaces are only rebound after media is marked prepared; before that,
        // onSurfaceTextureAvailable handles binding.
        if (player != null && isMediaPrepared) {
          player.setVideoSurface(null);
          releaseVideoSurface();
          videoSurface = new Surface(surface);
          player.setVideoSurface(videoSurface);
        }
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Pauses before the surface goes away, then detaches the player and releases the Surface
        // wrapper.
        if (isMediaPrepared) {
          pausePlayback();
        }
        if (player != null) {
          player.setVideoSurface(null);
        }
        releaseVideoSurface();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      }
    });
    // Prepare is called last, after the state listener and surface callbacks are in place.
    player.prepare();
  }

  /**
   * Idempotent: nulling the field after release means a second call does nothing.
   */
  private void releaseVideoSurface() {
    if (videoSurface != null) {
      videoSurface.release();
      videoSurface = null;
    }
  }

  public void setMediaPlayer(MediaPlayer mediaPLayer) {

  }


  public void setProgressBar(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  public void setTextureView(TextureView videoTexture) {
    this.videoTexture = videoTexture;
  }

  public void setVideoInfoListener(VideoInfoListener videoInfoListener) {
    this.videoInfoListener = videoInfoListener;
  }

  public void setVideoListener(VideoListener videoListener) {
    this.videoListener = videoListener;
  }

  /**
   * Playback is stopped while player and handler still exist, because stopPlayback uses both; only
   * after that are the handler and runnable dropped. Frame bitmaps are recycled only if they are
   * not already recycled, and the views are removed before their references are cleared.
   */
  public void release() {
    controlLayer.release();
    stopPlayback();
    progressRunnable = null;
    handler = null;
    if (this.player != null) {
      this.player.release();
    }
    if (progressTimer != null) {
      progressTimer.cancel();
    }
    progressTimer = null;
    player = null;
    videoListener = null;
    removeAllViews();
    videoTexture = null;
    coverImage = null;
    if (firstFrame != null && !firstFrame.isRecycled()) {
      firstFrame.recycle();
    }
    firstFrame = null;
    if (lastFrame != null && !lastFrame.isRecycled()) {
      lastFrame.recycle();
    }
    lastFrame = null;
    progressBar = null;
    backgroundView = null;
    clickMask = null;
    audioManager = null;
    if (audioFocusController != null) {
      audioFocusController.destroy();
      audioFocusController = null;
    }
    audioFocusListener = null;
  }

  public void setVastConfiguration(VastConfiguration vastConfiguration, VastView vastView) {
    controlLayer.setConfiguration(vastConfiguration, vastView);
  }

  /**
   * A focus gain restores savedVolume, and a loss or transient loss mutes and stashes the current
   * volume; other focus changes are ignored. For example, at volume 1 a loss sets savedVolume to 1
   * and mediaVolume to 0, and the next gain sets volume 1 and reports volumeChange(1). If the
   * video was already muted, savedVolume becomes 0, no volume events fire, and the video stays
   * muted.
   */
  private void setupAudioManager(Context context) {
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    this.audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
      @Override
      public void onAudioFocusChange(int focusChange) {
        if (player == null) return;

        switch (focusChange) {
          case AudioManager.AUDIOFOCUS_GAIN:
            player.setVolume(savedVolume);
            if (videoInfoListener != null && savedVolume != 0.0f) {
              videoInfoListener.volumeChange(1);
            }
            if (controlLayer != null) {
              if (savedVolume == 0.0f) controlLayer.mute();
              else controlLayer.unmute();
            }
            mediaVolume = savedVolume;
            break;

          case AudioManager.AUDIOFOCUS_LOSS:
          case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            player.mute();
            if (videoInfoListener != null && mediaVolume != 0.0f) {
              videoInfoListener.volumeChange(0.0f);
            }
            if (controlLayer != null) controlLayer.mute();
            savedVolume = mediaVolume;
            mediaVolume = 0f;
            break;
        }
      }
    };
    this.audioFocusController = AudioFocusControllerFactory.create(audioManager);
    this.audioFocusController.setFocusChangeListener(audioFocusListener);
  }

  /**
   * The control layer fills the whole view. Its event strings drive the mute, unmute and replay
   * handling, and its fallback click is forwarded as videoClicked.
   */
  private void setupControlLayer(Context context) {
    this.controlLayer = VideoEndCardView.create(context);
    this.controlLayer.setLayoutParams(new LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT));
    this.controlLayer.addListener(new VideoEndCardView.VideoEventListener() {
      @Override
      public void onEvent(String event) {
        if (player == null) return;
        switch (event) {
          case "video_audio_event_unmute":
            mediaVolume = 1.0f;
            player.unmute();
            requestAudioFocus();
            if (videoInfoListener != null) {
              videoInfoListener.volumeChange(1);
            }
            break;
          case "video_audio_event_mute":
            mediaVolume = 0.0f;
            player.mute();
            abandonAudioFocus();
            if (videoInfoListener != null) {
              videoInfoListener.volumeChange(0);
            }
            break;
          case "video_audio_event_replay":
            // Only an ended player is rewound to the start; in any other state, replay continues
            // from the current position, and startPlayback still returns early if playback is
            // marked started.
            if (player.getPlaybackState() == Player.STATE_ENDED) {
              player.seekTo(0);
            }
            startPlayback();
            break;
        }
      }
    });
    this.controlLayer.setFallbackClick(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (videoListener != null) {
          videoListener.videoClicked();
        }
      }
    });
  }

  @SuppressLint("ClickableViewAccessibility")
  private void setupTextureView(Context context) {
    this.videoTexture = new TextureView(context);
    LayoutParams videoTextureParams = new LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.MATCH_PARENT);
    videoTextureParams.addRule(CENTER_IN_PARENT);
    this.videoTexture.setLayoutParams(videoTextureParams);
    this.videoTexture.setId(R.id.blurClickMaskId);
    this.clickMask = new FrameLayout(context);
    this.clickMask.setLayoutParams(videoTextureParams);
    this.clickMask.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (videoListener != null) {
          videoListener.videoClicked();
        }
      }
    });
  }

  /**
   * The order of the addView calls sets the z-order, with later views on top: the cover sits at
   * the bottom, the mask lies above the texture to catch taps, and the control layer is topmost.
   */
  private void initView(Context context, RequestAdResponse response) {
    setupAudioManager(context);
    setupTextureView(context);
    setupControlLayer(context);

    this.backgroundView = new View(context);
    this.backgroundView.setLayoutParams(new LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT));
    this.backgroundView.setBackgroundColor(0xFF000000);

    this.coverImage = new ImageView(context);
    this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    this.coverImage.setLayoutParams(new LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT));

    this.progressBar = new ProgressBar(context);
    LayoutParams progressParams = new LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT);
    progressParams.addRule(CENTER_IN_PARENT);
    this.progressBar.setLayoutParams(progressParams);
    this.progressBar.setVisibility(GONE);

    addView(coverImage);
    addView(backgroundView);
    addView(videoTexture);
    addView(clickMask);
    addView(progressBar);
    addView(controlLayer);

    if (response != null) {
      // This colors the BlurVideoView itself; the backgroundView child keeps its own black color
      // until the surface callback restyles it.
      setBackgroundColor(response.getBackground());
    }
  }

  /**
   * In auto mode a ring-stream volume of 0 means the ringer is silent, so the video starts muted;
   * a mode string matching none of the cases leaves the player's volume unchanged.
   */
  private void applyAudioSetting() {
    switch (videoSettings.getAudio()) {
      case VideoSettings.AUDIO_MODE_AUTO:
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        if (vol == 0) {
          if (controlLayer != null) controlLayer.mute();
          mediaVolume = 0f;
          player.mute();
        } else {
          if (controlLayer != null) controlLayer.unmute();
          player.setVolume(1.0f);
        }
        break;
      case VideoSettings.AUDIO_MODE_MUTED:
        if (controlLayer != null) controlLayer.mute();
        mediaVolume = 0f;
        player.mute();
        break;
      case VideoSettings.AUDIO_MODE_ON:
        if (controlLayer != null) controlLayer.unmute();
        mediaVolume = 1f;
        player.setVolume(1.0f);
        break;
    }
  }

  /**
   * Scales the video to fit inside the view while keeping its aspect ratio. For example, a
   * 1080x1920 view with 1280x720 video gives scaleX 0.84375 and scaleY about 2.667; the smaller
   * value is used, so the texture becomes 1080x607. A zero size anywhere defers the work to the
   * next layout pass.
   */
  private void adjustVideoSize() {
    float videoWidth = player != null && player.getVideoSize() != null ? player.getVideoSize().width : 0;
    float videoHeight = player != null && player.getVideoSize() != null ? player.getVideoSize().height : 0;

    if (getHeight() == 0 || getWidth() == 0 || videoHeight == 0 || videoWidth == 0) {
      scheduleLayoutUpdate();
      return;
    }
    float scaleX = getWidth() / videoWidth;
    float scaleY = getHeight() / videoHeight;
    float scale = Math.min(scaleX, scaleY);
    if (scale == 0) return;
    RelativeLayout.LayoutParams params = (LayoutParams) videoTexture.getLayoutParams();
    params.width = (int) (videoWidth * scale);
    params.height = (int) (videoHeight * scale);
    videoTexture.setLayoutParams(params);
    controlLayer.setFadeOverlay(params, videoSettings.getOpacity());
  }


  /**
   * The listener is one-shot: it removes itself and clears the pending flag before retrying
   * adjustVideoSize, which may schedule a new listener if sizes are still zero.
   */
  private void scheduleLayoutUpdate() {
    if (layoutPending) return;
    layoutPending = true;
    ViewTreeObserver vto = getViewTreeObserver();
    if (vto != null) {
      vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          BlurVideoView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          layoutPending = false;
          adjustVideoSize();
        }
      });
    }
  }

  private void requestAudioFocus() {
    if (audioFocusController != null) {
      audioFocusController.abandonFocus();
    }
  }

  private void abandonAudioFocus() {
    if (audioFocusController != null) {
      audioFocusController.requestFocus();
    }
  }

  /**
   * Captures the current texture frame and passes it, with the cover only if it has not been
   * recycled, to the end card. Clearing playStarted lets a replay call startPlayback again.
   */
  private void handleCompletion() {
    if (controlLayer != null) {
      Bitmap videoBitmap = videoTexture != null ? videoTexture.getBitmap() : null;
      Bitmap coverBitmap = (coverPlaceholder != null && !coverPlaceholder.isRecycled()) ? coverPlaceholder : null;

      controlLayer.showCompanionFallback(videoBitmap, coverBitmap, backgroundColor);
    }
    if (videoListener != null) {
      videoListener.videoCompleted();
    }
    playStarted = false;
    abandonAudioFocus();
  }

  /**
   * The control layer is told either to start (autoplay) or to show its replay button, after the
   * spinner is hidden and prepared is set.
   */
  private void onVideoPrepared() {
    adjustVideoSize();
    if(progressBar!=null){
        progressBar.setVisibility(GONE);
    }
    prepared = true;
    if (videoSettings.getAutoplay()) {
      controlLayer.onReplay();
    } else {
      controlLayer.showReplayButton();
    }
    if (videoListener != null) {
      videoListener.videoPrepared();
    }
  }

  public interface VideoListener {
    void videoClicked();

    /**
     * Receives the player position in milliseconds from getCurrentPosition, posted every 50 ms
     * while playing.
     */
    void videoProgress(int second);

    void videoError();

    void videoCompleted();

    void videoResumed();

    void videoPaused();

    void videoPlay(boolean started);

    void videoPrepared();
  }

  public interface VideoInfoListener {
    /**
     * This view only ever passes 0 or 1.
     */
    void volumeChange(float volume);

    void videoBufferStart();

    void videoBufferEnd();
  }
}
