/*
 * Plays an ad's video inside a frame layout, or shows a still cover from the ad's first screenshot
 * when there is no video URL or playback fails. setupMedia must supply the response before the
 * view is attached. onAttachedToWindow then builds the video view beneath a hidden cover, starts
 * the cover download and picks the video URL. Video events pass through internal adapters that
 * re-read the caller's listener fields on each event, so those listeners can be set or replaced at
 * any time. Detaching releases the player and removes both children, so a later attach rebuilds
 * them from the same response.
 */
package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.appsfire.util.UiUtils;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.vast.util.MediaFile;
import com.zalnelia.bluestack.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.sdk.perf.view.AdChoiceImageView;

import java.io.IOException;

public class NativeMedia extends FrameLayout {
    /**
     * Set only through setupMedia; when it is null at attach time, no children are created at all.
     */
    private RequestAdResponse mAdResponse;
    /**
     * Created on attach and set to null on detach; shown with visibility 0 (VISIBLE) whenever the
     * video is unavailable or fails.
     */
    private AdChoiceImageView mCoverPlaceHolder;
    private BlurVideoView mMediaView;
    /**
     * Caller listeners, either may be null; events are then handled internally and not forwarded.
     */
    private BlurVideoView.VideoInfoListener mVideoInfoListener;
    private BlurVideoView.VideoListener mVideoViewListener;

    public NativeMedia(Context context) {
        super(context);
    }


    /**
     * Returns a new adapter on each call that forwards buffering and volume events to whatever
     * info listener is set at the moment of the event.
     */
    private BlurVideoView.VideoInfoListener getVideoInfoListener() {
        return new BlurVideoView.VideoInfoListener() {
            @Override
            public void videoBufferEnd() {
                BlurVideoView.VideoInfoListener videoInfoListener = NativeMedia.this.mVideoInfoListener;
                if (videoInfoListener != null) {
                    videoInfoListener.videoBufferEnd();
                }
            }

            @Override
            public void videoBufferStart() {
                BlurVideoView.VideoInfoListener videoInfoListener = NativeMedia.this.mVideoInfoListener;
                if (videoInfoListener != null) {
                    videoInfoListener.videoBufferStart();
                }
            }

            @Override
            public void volumeChange(float audioVolume) {
                BlurVideoView.VideoInfoListener videoInfoListener = NativeMedia.this.mVideoInfoListener;
                if (videoInfoListener != null) {
                    videoInfoListener.volumeChange(audioVolume);
                }
            }
        };
    }

    /**
     * Returns a new adapter that forwards each playback event to the current caller listener,
     * adding its own handling for errors and preparation.
     */
    private BlurVideoView.VideoListener getVideoListener() {
        return new BlurVideoView.VideoListener() {
            @Override
            public void videoClicked() {
                BlurVideoView.VideoListener videoListener = NativeMedia.this.mVideoViewListener;
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }

            @Override
            public void videoCompleted() {
                BlurVideoView.VideoListener videoListener = NativeMedia.this.mVideoViewListener;
                if (videoListener != null) {
                    videoListener.videoCompleted();
                }
            }

            @Override
            public void videoError() {
                // On error the cover is made visible (0) and the video removed from layout (8)
                // before the caller is told, so the caller sees the fallback already in place.
                NativeMedia.this.mCoverPlaceHolder.setVisibility(0);
                NativeMedia.this.mMediaView.setVisibility(8);
                BlurVideoView.VideoListener videoListener = NativeMedia.this.mVideoViewListener;
                if (videoListener != null) {
                    videoListener.videoError();
                }
            }

            @Override
            public void videoPaused() {
                BlurVideoView.VideoListener videoListener = NativeMedia.this.mVideoViewListener;
                if (videoListener != null) {
                    videoListener.videoPaused();
                }
            }

            @Override
            public void videoPlay(boolean userInitiated) {
                BlurVideoView.VideoListener videoListener = NativeMedia.this.mVideoViewListener;
                if (videoListener != null) {
                    videoListener.videoPlay(userInitiated);
                }
            }

            @Override
            public void videoPrepared() {
                // Playback starts by itself only when the response, its video settings and the
                // autoplay flag are all present and true; otherwise the video waits prepared until
                // something starts it.
                if (NativeMedia.this.mAdResponse != null && NativeMedia.this.mAdResponse.getVideoSettings() != null && NativeMedia.this.mAdResponse.getVideoSettings().getAutoplay()) {
                    NativeMedia.this.mMediaView.startPlayback();
                }
                BlurVideoView.VideoListener videoListener = NativeMedia.this.mVideoViewListener;
                if (videoListener != null) {
                    videoListener.videoPrepared();
                }
            }

            @Override
            public void videoProgress(int progress) {
                BlurVideoView.VideoListener videoListener = NativeMedia.this.mVideoViewListener;
                if (videoListener != null) {
                    videoListener.videoProgress(progress);
                }
            }

            @Override
            public void videoResumed() {
                BlurVideoView.VideoListener videoListener = NativeMedia.this.mVideoViewListener;
                if (videoListener != null) {
                    videoListener.videoResumed();
                }
            }
        };
    }

    /**
     * Chooses the video URL: a video ad uses the first entry of getVideoURLs; otherwise a native
     * VAST response with a configuration uses its media file's URL. For example, a VAST response
     * whose media file is null leaves videoUrl null, so the video is hidden and the cover shown.
     */
    private void loadMedia() throws IOException {
        String videoUrl = null;
        if (this.mAdResponse.isVideoAd()) {
            videoUrl = this.mAdResponse.getVideoURLs()[0];
        } else if (this.mAdResponse.hasNativeVast() && this.mAdResponse.getVastConfiguration() != null) {
            MediaFile mediaFile = this.mAdResponse.getVastConfiguration().getMediaFile();
            if (mediaFile != null) {
                videoUrl = mediaFile.getMediaUrl();
            }
        }
        if (videoUrl != null) {
            // Both adapters are attached before setMediaData is given the URL.
            this.mMediaView.setVideoListener(getVideoListener());
            this.mMediaView.setVideoInfoListener(getVideoInfoListener());
            this.mMediaView.setMediaData(videoUrl);
            return;
        }
        this.mMediaView.setVisibility(8);
        this.mCoverPlaceHolder.setVisibility(0);
    }

    private void setupCover(Context context) {
        // The cover starts hidden (8) and fills the frame, centred by gravity 17 (CENTER).
        this.mCoverPlaceHolder = new AdChoiceImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = 17;
        this.mCoverPlaceHolder.setLayoutParams(layoutParams);
        this.mCoverPlaceHolder.setVisibility(8);
        // Added after the video view, which sits at index 0, so the cover is drawn on top of it.
        addView(this.mCoverPlaceHolder);
        // Only the first screenshot URL is used; with none, the cover never receives an image.
        if (this.mAdResponse.getScreenshotURLs() != null && this.mAdResponse.getScreenshotURLs().length > 0) {
            UiUtils.getInstance().loadImage(context, this.mAdResponse.getScreenshotURLs()[0], new UiUtils.LoadCallback() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSuccess(String filename) {
                    // Guards against the fields having been cleared by onDetachedFromWindow before
                    // the download finished.
                    if (NativeMedia.this.mCoverPlaceHolder != null && NativeMedia.this.mMediaView != null) {
                        Bitmap coverBitmap = BitmapFactory.decodeFile(filename);
                        NativeMedia.this.mCoverPlaceHolder.setImageBitmap(coverBitmap);
                        // The same decoded bitmap serves both as the cover image and as the video
                        // view's own placeholder.
                        NativeMedia.this.mMediaView.setCoverPlaceholder(coverBitmap);
                    }
                }
            });
        }
    }

    private void setupMediaView() {
        this.mMediaView = new BlurVideoView(getContext(), this.mAdResponse.getVideoSettings(), -16777216);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = 17;
        this.mMediaView.setLayoutParams(layoutParams);
        // Inserted at index 0 so any view added later, such as the cover, is drawn above the
        // video.
        addView(this.mMediaView, 0);
    }

    /**
     * Returns the player's duration, or 0 when no video view exists, before attach or after
     * detach.
     */
    public float getDuration() {
        BlurVideoView blurVideoView = this.mMediaView;
        if (blurVideoView != null) {
            return blurVideoView.getMediaDuration();
        }
        return 0.0f;
    }

    public float getMediaDuration() {
        BlurVideoView blurVideoView = this.mMediaView;
        if (blurVideoView != null) {
            return blurVideoView.getMediaDuration();
        }
        return 0.0f;
    }

    public float getVolume() {
        BlurVideoView blurVideoView = this.mMediaView;
        if (blurVideoView != null) {
            return blurVideoView.getMediaVolume();
        }
        return 0.0f;
    }

    /**
     * Returns null rather than false when there is no video view, so callers can tell "unknown"
     * from "autoplay off".
     */
    public Boolean isAutoPlay() {
        BlurVideoView blurVideoView = this.mMediaView;
        if (blurVideoView != null) {
            return Boolean.valueOf(blurVideoView.isAutoplay());
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a response, attaching leaves the frame empty.
        if (this.mAdResponse != null) {
            setupMediaView();
            setupCover(getContext());
            try {
                loadMedia();
            } catch (IOException e) {
                // An IOException from loading only makes the cover visible.
                this.mCoverPlaceHolder.setVisibility(0);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        BlurVideoView blurVideoView = this.mMediaView;
        if (blurVideoView != null) {
            // The player is released before its reference is dropped; removeAllViews then clears
            // both children so a reattach does not add duplicates.
            blurVideoView.release();
            this.mMediaView = null;
        }
        this.mCoverPlaceHolder = null;
        removeAllViews();
        super.onDetachedFromWindow();
    }

    public void setMediaInfoListener(BlurVideoView.VideoInfoListener videoInfoListener) {
        this.mVideoInfoListener = videoInfoListener;
    }

    public void setMediaListener(BlurVideoView.VideoListener videoListener) {
        this.mVideoViewListener = videoListener;
    }

    public void setupMedia(RequestAdResponse requestAdResponse) {
        this.mAdResponse = requestAdResponse;
    }
}
