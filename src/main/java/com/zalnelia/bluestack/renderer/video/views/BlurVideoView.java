/*
 * Plays one video through ExoPlayer onto a TextureView, stacked with a poster image, a tinted
 * overlay, a click mask, a spinner and a control overlay, and reports playback, progress,
 * buffering and volume to two listener interfaces. setMediaData builds a player or reuses one
 * passed in, applies the audio mode, registers player and surface callbacks, starts a one-second
 * buffer poll and then prepares the player. The first ready state fits the texture to the video's
 * aspect ratio and either starts the controls or shows a replay button, and the ended state shows
 * a companion view over the last frame. mediaVolume and savedVolume keep the mute state in step
 * with audio focus, and once mediaPrepared is set, window focus and surface events pause and
 * resume playback. release stops playback, frees the player, bitmaps and focus controller and
 * drops most references.
 */
package com.zalnelia.bluestack.renderer.video.views;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.MediaItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.renderer.vast.views.VastView;
import com.zalnelia.bluestack.renderer.video.models.VideoSettings;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.audiofocus.AudioFocusController;
import com.zalnelia.bluestack.util.audiofocus.AudioFocusControllerFactory;
import com.zalnelia.bluestack.util.DelayedTaskScheduler;
import com.zalnelia.bluestack.util.MainThreadUtils;

public class BlurVideoView extends RelativeLayout
{
	private AudioFocusController audioFocusController;

	private boolean hasWindowFocus = true;
	private int backgroundColor = Color.BLACK;

	private TextureView textureView;
	private DelayedTaskScheduler progressTimer;
	private View blackOverlay;
	private VideoListener videoListener;
	private ProgressBar progressBar;
	private boolean playing;
	private boolean paused;
	private VideoSettings settings;
	private Bitmap coverPlaceholder;
	private ExoPlayer exoPlayer;
	private Bitmap frameBitmap;
	private Bitmap previewBitmap;
	private ImageView posterImage;
	private VideoOverlayView controlLayer;
	private FrameLayout clickMask;
	/**
	 * Set only to 0 (muted) or 1 (audible); play() reads it to decide whether audio focus is
	 * needed.
	 */
	private float mediaVolume;
	/**
	 * Keeps mediaVolume across a focus loss so that the next focus gain can restore it.
	 */
	private float savedVolume;
	/**
	 * Set by play() or setIsMediaPrepared; until it is true, window-focus and surface callbacks do
	 * not start or pause playback.
	 */
	private boolean mediaPrepared;
	private Surface currentSurface;

	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;

	private VideoInfoListener videoInfoListener;
	boolean layoutPending = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself every 50 ms on the main handler until stopProgressUpdates removes it,
	 * reporting the position in milliseconds only while the player is actually playing.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if ( videoListener != null && exoPlayer != null && exoPlayer.isPlaying() )
			{
				videoListener.videoProgress((int) exoPlayer.getCurrentPosition());
			}
			handler.postDelayed(this, 50);
		}
	};
	/**
	 * These two flags make videoBufferStart and videoBufferEnd fire once per cycle: play() sets
	 * the first and clears the second, and a 100% buffer reading does the reverse.
	 */
	private boolean bufferingStarted = false;
	private boolean bufferingEnded = false;
	/**
	 * Set on the first ready state; it keeps onPlayerReady from running again on later ready
	 * transitions and lets stopPlayback call stop().
	 */
	private boolean isPreparedFlag = false;

	private String tag = "BlurVideoView";

	/**
	 * color is later used as the companion background and as the overlay colour when blur is off;
	 * videoBackgroundColor, if not null, becomes this view's own background.
	 */
	public BlurVideoView(Context context, VideoSettings settings, int color, Integer videoBackgroundColor)
	{
		super(context);
		setKeepScreenOn(true);
		this.settings = settings;
		backgroundColor = color;
		initViews(context, videoBackgroundColor);
	}

	/**
	 * With a player injected here, setMediaData does not build a new player and does not set a
	 * media item, so the player must already hold its media.
	 */
	public BlurVideoView(Context context, VideoSettings settings, int color, ExoPlayer exoPlayer, Integer videoBackgroundColor)
	{
		super(context);
		setKeepScreenOn(true);
		this.settings = settings;
		backgroundColor = color;
		this.exoPlayer = exoPlayer;
		initViews(context, videoBackgroundColor);
	}

	private void initViews(final Context context, Integer videoBackgroundColor)
	{
		setupAudioManager(context);
		setupTextureView(context);
		setupControlLayer(context);

		blackOverlay = new View(context);
		RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		blackOverlay.setLayoutParams(fullScreenParams);
		blackOverlay.setBackgroundColor(Color.BLACK);

		posterImage = new ImageView(context);
		posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		posterImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);
		progressBar.setVisibility(GONE);

		// The order of these calls sets the stacking from bottom to top: the poster, then the
		// overlay, then the video, then the click mask over the video, then the spinner, then the
		// controls.
		addView(posterImage);
		addView(blackOverlay);
		addView(textureView);
		addView(clickMask);
		addView(progressBar);
		addView(controlLayer);

		if ( videoBackgroundColor != null )
		{
			setBackgroundColor(videoBackgroundColor);
		}
	}

	private void setupAudioManager(Context context)
	{
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
		{
			@Override
			public void onAudioFocusChange(int focusChange)
			{
				// Focus changes are ignored when there is no player, and changes not listed below,
				// such as ducking, leave the volume unchanged.
				if ( exoPlayer != null )
				{
					switch (focusChange)
					{
						// hard mute when audio focus is lost
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						// volumeChange(0) is sent only if audio was on, to avoid a duplicate
						// notice; for example, with mediaVolume at 1, savedVolume becomes 1 and
						// mediaVolume becomes 0.
						case AudioManager.AUDIOFOCUS_LOSS:
							exoPlayer.mute();
							if ( videoInfoListener != null && mediaVolume != 0 )
							{
								videoInfoListener.volumeChange(0);
							}
							if ( controlLayer != null )
							{
								controlLayer.mute();
							}
							// save the previous volume
							savedVolume = mediaVolume;
							// reset wrapper volume
							mediaVolume = 0;
							break;
						// Continuing the example, savedVolume 1 sets the player volume to 1,
						// notifies 1 and unmutes the controls; if the user had muted, savedVolume
						// is 0 and playback stays silent.
						case AudioManager.AUDIOFOCUS_GAIN:
							// restore the previous volume
							exoPlayer.setVolume(savedVolume);
							if ( videoInfoListener != null && savedVolume != 0 )
							{
								videoInfoListener.volumeChange(1);
							}

							if ( controlLayer != null )
							{
								if ( savedVolume == 0 )
								{
									controlLayer.mute();
								}
								else
								{
									controlLayer.unmute();
								}
							}
							mediaVolume = savedVolume;
							break;
					}
				}
			}
		};
		audioFocusController = AudioFocusControllerFactory.create(audioManager);
		audioFocusController.setFocusChangeListener(audioFocusListener);
	}

	private void setupControlLayer(Context context)
	{
		controlLayer = VideoOverlayView.create(context);
		controlLayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		controlLayer.addListener(new VideoOverlayView.VideoEventListener()
		{
			@Override
			public void onEvent(String event)
			{
				if ( exoPlayer != null )
				{
					switch (event)
					{
						// Muting gives up audio focus and unmuting requests it, so a silent ad
						// does not interrupt other audio.
						case "video_audio_event_mute":
						{
							mediaVolume = 0;
							exoPlayer.mute();
							abandonAudioFocus();
							if ( videoInfoListener != null )
							{
								videoInfoListener.volumeChange(0);
							}
							break;
						}
						case "video_audio_event_unmute":
						{
							mediaVolume = 1;
							exoPlayer.unmute();
							requestAudioFocus();
							if ( videoInfoListener != null )
							{
								videoInfoListener.volumeChange(1);
							}
							break;
						}
						case "video_audio_event_replay":
						{
							// Only a finished video is rewound; otherwise playback resumes from
							// the current position, and play() proceeds because onPlaybackEnded
							// cleared playing.
							if ( exoPlayer.getPlaybackState() == Player.STATE_ENDED )
							{
								exoPlayer.seekTo(0);
							}
							play();
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}
		});
		controlLayer.setFallbackClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if ( videoListener != null )
				{
					videoListener.videoClicked();
				}
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setupTextureView(Context context)
	{
		textureView = new TextureView(context);
		// This LayoutParams instance is shared with clickMask below, so the size that updateLayout
		// writes into it for the texture also sizes the mask.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		textureView.setLayoutParams(params);
		textureView.setId(R.id.blurClickMaskId);
		clickMask = new FrameLayout(context);
		clickMask.setLayoutParams(params);
		clickMask.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if ( videoListener != null )
				{
					videoListener.videoClicked();
				}
			}
		});
	}

	/**
	 * Fits the video inside the view while keeping its aspect ratio; for example, a 1080x1920 view
	 * with 1280x720 video gives scale = min(0.84375, 2.667) = 0.84375, so the texture becomes
	 * 1080x607.
	 */
	private void updateLayout()
	{
		float videoWidth, videoHeight;

		if ( exoPlayer != null )
		{
			videoWidth = exoPlayer.getVideoSize() != null? exoPlayer.getVideoSize().width : 0;
			videoHeight = exoPlayer.getVideoSize() != null? exoPlayer.getVideoSize().height : 0;
		}
		else
		{
			videoWidth = 0;
			videoHeight = 0;
		}

		// Before layout, or before the player knows the video size, the fit is retried on the next
		// global layout instead.
		if ( getHeight() == 0 || getWidth() == 0 || videoHeight == 0 || videoWidth == 0 )
		{
			scheduleLayoutUpdate();
			return;
		}
		float scale = Math.min(getWidth() / videoWidth, getHeight() / videoHeight);
		if ( scale == 0 )
		{
			return;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
		params.width = (int) (videoWidth * scale);
		params.height = (int) (videoHeight * scale);
		textureView.setLayoutParams(params);
		// The controls receive the same fitted params and the parsed opacity so that their fade
		// area matches the video.
		controlLayer.setFadeLayout(params, settings.getOpacity());
	}

	private void scheduleLayoutUpdate()
	{
		// layoutPending keeps more than one global layout listener from being registered; it is
		// cleared when that listener runs.
		if ( !layoutPending )
		{
			layoutPending = true;

			ViewTreeObserver observer = getViewTreeObserver();
			if ( observer != null )
			{

				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// Removing the listener first makes it fire once, and clearing
						// layoutPending before updateLayout lets that call schedule another
						// attempt if the sizes are still zero.
						getViewTreeObserver().removeOnGlobalLayoutListener(this);

						layoutPending = false;

						updateLayout();
					}
				});
			}
		}
	}

	public void addControlListener(VideoOverlayView.VideoEventListener listener)
	{
		controlLayer.addListener(listener);
	}

	/**
	 * Returns a boxed Boolean that is null when no settings were supplied, so callers must check
	 * for null before unboxing.
	 */
	public Boolean isAutoplayEnabled()
	{
		if ( settings != null )
		{
			return settings.isAutoplay();
		}
		else
		{
			return null;
		}
	}

	public void seekTo(int time)
	{
		if ( exoPlayer != null )
		{
			exoPlayer.seekTo(time);
		}
	}

	public boolean isPaused()
	{
		return paused;
	}

	/**
	 * The listener is told about the pause and progress reports stop even when no player exists.
	 */
	public void pause()
	{
		paused = true;
		playing = false;
		if ( exoPlayer != null )
		{
			exoPlayer.pause();
		}

		if ( videoListener != null )
		{
			videoListener.videoPaused();
		}
		stopProgressUpdates();
	}

	public void play()
	{
		// This guard keeps repeated calls from focus, surface and replay events from starting
		// playback twice.
		if ( playing )
		{
			return;
		}

		// if mediaplayer is muted we can keep playing with the current audio focus
		if ( mediaVolume > 0 )
		{
			requestAudioFocus();
		}

		controlLayer.replay();
		updateLayout();
		// Marking the media as prepared here lets later window-focus and surface callbacks resume
		// playback automatically.
		mediaPrepared = true;

		if ( exoPlayer != null )
		{
			exoPlayer.play();
			startProgressUpdates();

			// Because the flags change only when a videoInfoListener is set, without a listener
			// the buffer start is checked again on the next play.
			if ( !bufferingStarted )
			{
				if ( videoInfoListener != null )
				{
					videoInfoListener.videoBufferStart();
					bufferingStarted = true;
					bufferingEnded = false;
				}
			}
		}

		// A prior pause() leads to videoResumed; otherwise the guard above means playing is false
		// here, so videoPlay receives false.
		if ( paused && videoListener != null )
		{
			videoListener.videoResumed();
		}
		else if ( videoListener != null )
		{
			videoListener.videoPlay(playing);
		}
		paused = false;
		playing = true;
	}

	public void startProgressUpdates()
	{
		if ( handler != null && progressRunnable != null )
		{
			handler.post(progressRunnable);
		}
	}

	public void stopPlayback()
	{
		// stop() is called only after the player has reached the ready state, and any exception is
		// logged; progress updates and audio focus are always released.
		if ( isPreparedFlag && exoPlayer != null )
		{
			try
			{
				exoPlayer.stop();
			}
			catch (Exception e)
			{
				DebugLog.d("BlurVideoView", "Exception" + e.getMessage());
			}
		}
		stopProgressUpdates();
		abandonAudioFocus();
	}

	public void stopProgressUpdates()
	{

		if ( handler != null && progressRunnable != null )
		{
			handler.removeCallbacks(progressRunnable);
		}
	}

	private void handleBufferPercent(final int percent)
	{
		// Only an exact reading of 100 ends buffering, so 99 does nothing; that reading also
		// cancels the repeating poll, and no later reading can reach the listener.
		if ( !bufferingEnded )
		{
			if ( percent == 100 )
			{
				if ( videoInfoListener != null )
				{
					videoInfoListener.videoBufferEnd();
					bufferingEnded = true;
					bufferingStarted = false;
					if ( progressTimer != null )
					{
						progressTimer.cancel();
					}
				}
			}
		}
	}

	private void reportBufferPercent()
	{
		if ( exoPlayer != null )
		{
			this.handleBufferPercent(exoPlayer.getBufferedPercentage());
		}
	}

	private void pollBufferProgress()
	{
		if ( exoPlayer != null )
		{
			// The player's buffered percentage is read in reportBufferPercent, which is dispatched
			// through MainThreadUtils rather than run on the scheduler's callback.
			MainThreadUtils.runOnMainThread(getContext(), this::reportBufferPercent);
		}
	}

	/**
	 * Abandon the current audio focus
	 */
	private void abandonAudioFocus()
	{
		if ( audioFocusController != null )
		{
			audioFocusController.abandonFocus();
		}
	}

	private void onPlaybackEnded()
	{
		if ( controlLayer != null )
		{
			// The current texture frame and a placeholder that has not been recycled are handed to
			// the companion view; a recycled placeholder is passed as null.
			Bitmap frame = textureView != null? textureView.getBitmap() : null;
			controlLayer.showCompanionAd(frame, (coverPlaceholder != null && !coverPlaceholder.isRecycled())? coverPlaceholder : null, backgroundColor);
		}
		if ( videoListener != null )
		{
			videoListener.videoCompleted();
		}
		// Clearing playing lets a later replay pass the guard in play().
		playing = false;
		abandonAudioFocus();
	}

	private void onPlayerReady()
	{
		updateLayout();
		if ( progressBar != null )
		{
			progressBar.setVisibility(GONE);
		}
		isPreparedFlag = true;
		// With autoplay the controls are started; without it only the replay button appears, and
		// playback waits for the user.
		if ( settings.isAutoplay() )
		{
			controlLayer.replay();
		}
		else
		{
			controlLayer.showReplayButton();
		}
		if ( videoListener != null )
		{
			videoListener.videoPrepared();
		}
	}

	public CompanionAdConfiguration getCompanionConfig()
	{
		return controlLayer.getCompanionConfig();
	}

	public ExoPlayer getExoPlayer()
	{
		return exoPlayer;
	}

	public int getMediaDuration()
	{
		// Returns -1 when there is no player; otherwise the player's duration in milliseconds,
		// cast to int.
		if ( exoPlayer != null )
		{
			return (int) exoPlayer.getDuration();
		}
		return -1;
	}

	public int getMediaProgress()
	{
		if ( exoPlayer != null )
		{
			return (int) exoPlayer.getCurrentPosition();
		}
		return 0;
	}

	public float getMediaVolume()
	{
		return mediaVolume;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// After a rotation or similar change, the texture is re-fitted once the next layout gives
		// the new size.
		scheduleLayoutUpdate();
	}

	private void requestAudioFocus()
	{
		if ( audioFocusController != null )
		{
			audioFocusController.requestFocus();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		this.hasWindowFocus = hasWindowFocus;

		// Gaining or losing window focus resumes or pauses playback only once playback has been
		// marked prepared.
		if ( this.hasWindowFocus )
		{
			if ( mediaPrepared )
			{
				play();
			}
		}
		else if ( mediaPrepared )
		{
			pause();
		}
	}

	void setAudioFocusController(AudioFocusController controller)
	{
		this.audioFocusController = controller;
		if ( controller != null )
		{
			// The same focus listener is reattached so that focus changes keep driving the volume
			// logic.
			controller.setFocusChangeListener(audioFocusListener);
		}
	}

	public void setCoverPlaceholder(Bitmap mCameraBitmap)
	{
		this.coverPlaceholder = mCameraBitmap;
	}

	public void setExoPlayer(ExoPlayer exoPlayer)
	{
		this.exoPlayer = exoPlayer;
	}

	public void setIsMediaPrepared(boolean prepared)
	{
		this.mediaPrepared = prepared;
	}

	/**
	 * Shows the spinner until the first ready state; each call registers another player listener
	 * and another one-second buffer poll.
	 */
	public void setMediaData(String mediaData)
	{
		progressBar.setVisibility(VISIBLE);

		if ( exoPlayer == null )
		{
			exoPlayer = new ExoPlayer.Builder(getContext()).build();
			exoPlayer.setMediaItem(MediaItem.fromUri(mediaData));
		}
		// This must run after the player exists, because it mutes the player or sets its volume
		// directly.
		applyVolumeSetting();
		exoPlayer.addListener(new Player.Listener()
		{
			@Override
			public void onPlayerError(PlaybackException error)
			{
				if ( videoListener != null )
				{
					videoListener.onError(error);
				}
				DebugLog.e(tag, "Player error: " + error.getMessage());
			}

			@Override
			public void onPlaybackStateChanged(int playbackState)
			{
				// 3: ready, 4: ended
				if ( !isPreparedFlag && playbackState == 3 )
				{
					onPlayerReady();
				}
				else if ( playbackState == 4 )
				{
					onPlaybackEnded();
				}
			}
		});

		progressTimer = DelayedTaskScheduler.getInstance();
		// Polls the buffer level after one second and then every second, until it reaches 100% or
		// release cancels the task.
		progressTimer.scheduleRepeating(1000, 1000, this::pollBufferProgress);

		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
		{
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
			{

				// The previous surface is detached and released before the new one is attached.
				exoPlayer.setVideoSurface(null);
				releaseVideoSurface();
				Surface videoSurface = new Surface(surface);
				currentSurface = videoSurface;
				exoPlayer.setVideoSurface(videoSurface);

				// If playback was already marked prepared, for example when the view is
				// reattached, playback resumes as soon as the new surface exists.
				if ( mediaPrepared )
				{
					play();
				}
				// With blur on, the black overlay between the poster and the video takes the
				// configured opacity, so "0.6" gives 60%; with blur off it becomes fully opaque in
				// the background colour and hides the poster.
				if ( settings.isBlur() )
				{
					blackOverlay.setAlpha(settings.getOpacity());
				}
				else
				{
					blackOverlay.setBackgroundColor(backgroundColor);
					blackOverlay.setAlpha(1f);
				}
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
			{
				// Playback is paused before the surface is detached, so the player never renders
				// into a surface that is being torn down.
				if ( mediaPrepared )
				{
					pause();
				}
				if ( exoPlayer != null )
				{
					exoPlayer.setVideoSurface(null);
				}
				releaseVideoSurface();
				// Returning true lets TextureView release the SurfaceTexture itself.
				return true;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
			{
				// A resized texture gets a fresh Surface only once playback has been marked
				// prepared; before that, the surface from onSurfaceTextureAvailable stays in
				// place.
				if ( exoPlayer != null && mediaPrepared )
				{
					exoPlayer.setVideoSurface(null);
					releaseVideoSurface();
					Surface videoSurface = new Surface(surface);
					currentSurface = videoSurface;
					exoPlayer.setVideoSurface(videoSurface);
				}
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface)
			{

			}
		});
		// Preparation starts last so that the listener and surface callbacks are in place before
		// any state change arrives.
		exoPlayer.prepare();
	}

	private void applyVolumeSetting()
	{
		switch (settings.getAudio())
		{
			case "muted":
			{
				if ( controlLayer != null )
				{
					controlLayer.mute();
				}
				mediaVolume = 0f;
				exoPlayer.mute();
				break;
			}
			case "on":
			{
				if ( controlLayer != null )
				{
					controlLayer.unmute();
				}
				mediaVolume = 1f;
				exoPlayer.setVolume(1);
				break;
			}
			case "auto":
			{

				// "auto" follows the ringer stream, so a silenced ringer (volume 0) plays the
				// video muted and any other level plays it at full volume.
				int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				if ( volume == 0 )
				{
					if ( controlLayer != null )
					{
						controlLayer.mute();
					}
					mediaVolume = 0f;
					exoPlayer.mute();
				}
				else
				{
					if ( controlLayer != null )
					{
						controlLayer.unmute();
					}
					mediaVolume = 1f;
					exoPlayer.setVolume(1);
				}
				break;
			}
		}
	}

	/**
	 * Releases only the Surface wrapper this class created; the TextureView owns the
	 * SurfaceTexture under it.
	 */
	private void releaseVideoSurface()
	{
		if ( currentSurface != null )
		{
			currentSurface.release();
			currentSurface = null;
		}
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer)
	{
		// no-op
	}

	public void setProgressBar(ProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}

	public void setTextureView(TextureView textureView)
	{
		this.textureView = textureView;
	}

	public void setVideoInfoListener(VideoInfoListener listener)
	{
		videoInfoListener = listener;
	}

	public void setVideoListener(VideoListener listener)
	{
		this.videoListener = listener;
	}

	public void release()
	{
		controlLayer.release();
		// stopPlayback runs while the handler still exists, so its removeCallbacks call can take
		// effect before the handler and runnable are dropped.
		stopPlayback();
		progressRunnable = null;
		handler = null;
		if ( exoPlayer != null )
		{
			exoPlayer.release();
		}

		if ( progressTimer != null )
		{
			progressTimer.cancel();
		}
		progressTimer = null;
		exoPlayer = null;
		videoListener = null;
		removeAllViews();
		textureView = null;
		posterImage = null;
		// Each bitmap is recycled only if it has not been already, then its reference is dropped.
		if ( frameBitmap != null && !frameBitmap.isRecycled() )
		{
			frameBitmap.recycle();
		}
		frameBitmap = null;
		if ( previewBitmap != null && !previewBitmap.isRecycled() )
		{
			previewBitmap.recycle();
		}
		previewBitmap = null;
		progressBar = null;
		blackOverlay = null;
		clickMask = null;
		audioManager = null;
		if ( audioFocusController != null )
		{
			audioFocusController.destroy();
			audioFocusController = null;
		}
		audioFocusListener = null;
	}

	public void bindVastConfig(VastConfiguration config, VastView vastView)
	{
		controlLayer.setConfiguration(config, vastView);
	}

	public interface VideoInfoListener
	{
		/**
		 * This class reports only 0 for muted and 1 for audible.
		 */
		void volumeChange(float newVolume);

		void videoBufferStart();

		void videoBufferEnd();
	}

	public interface VideoListener
	{
		/**
		 * progress is the player position in milliseconds, sent about every 50 ms while playing.
		 */
		void videoProgress(int progress);

		void videoCompleted();

		void videoPaused();

		void videoResumed();

		void videoPlay(boolean isResuming);

		void videoClicked();

		/**
		 * Receives the player's PlaybackException when playback fails.
		 */
		void onError(Exception e);

		void videoPrepared();
	}
}
