/*
 * Builds the overlay drawn on top of a video ad: a mute toggle, a companion area holding companion
 * ad views and a fallback image, a black fade layer and a replay button, each created in the
 * constructor. Button clicks and companion rendering report string events to every registered
 * VideoEventListener. The caller wires it up with setConfiguration, which creates hidden companion
 * views, and setFadeLayout, which sizes the fade layer and creates its animation. Later calls such
 * as showCompanionAd, showReplayButton and replay switch which children are visible and run the
 * fade. release drops the listeners and child references, after which the null-checked methods do
 * nothing.
 */
package com.zalnelia.bluestack.renderer.video.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.renderer.vast.views.CompanionView;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoOverlayView extends RelativeLayout {
    /**
     * Public and raw-typed; every element is cast to VideoEventListener when events are sent, so
     * anything else added here fails with ClassCastException at the next event.
     */
    public ArrayList listeners;

    private CompanionView portraitCompanion;
    private CompanionView landscapeCompanion;
    private View fadeView;
    private ImageView replayButton;
    private ImageView soundButton;
    private RelativeLayout companionContainer;
    private ImageView fallbackImage;
    /**
     * Tracks the sound button's state; the click handler reads it to choose mute or unmute, and
     * mute/unmute keep it in step with the icon.
     */
    private boolean muted;
    private VastConfiguration vastConfiguration;

    /**
     * Stays null until setFadeLayout runs, so every fade-in or fade-out before that only changes
     * visibility.
     */
    private VideoOverlayView.FadeAnimation fadeAnimation;

    public VideoOverlayView(Context context) {

        super(context);
        this.listeners = new ArrayList();
        this.muted = false;
        // Call order sets z-order, because RelativeLayout draws later children on top: the fade
        // layer covers the sound button and companion area, and the replay button sits above the
        // fade.
        this.setupSoundButton(context);
        this.setupCompanion(context);
        this.setupFadeView(context);
        this.setupReplayButton(context);
    }

    private void setupSoundButton(Context context) {
        this.soundButton = new ImageView(context);
        // -2 is WRAP_CONTENT; rules 12 and 11 are ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT,
        // pinning the button to the bottom-right corner.
        RelativeLayout.LayoutParams soundParams = new RelativeLayout.LayoutParams(-2, -2);
        soundParams.addRule(12);
        soundParams.addRule(11);
        this.soundButton.setLayoutParams(soundParams);
        this.soundButton.setImageResource(R.drawable.video_unmuted);
        this.soundButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Listeners hear the new state before the icon changes: a click while muted sends
                // the unmute event and then calls unmute(), and the reverse otherwise.
                if (VideoOverlayView.this.listeners != null) {
                    Iterator iterator;
                    VideoOverlayView.VideoEventListener listener;
                    if (VideoOverlayView.this.muted) {
                        iterator = VideoOverlayView.this.listeners.iterator();

                        while (iterator.hasNext()) {
                            listener = (VideoOverlayView.VideoEventListener) iterator.next();
                            listener.onEvent("video_audio_event_unmute");
                        }

                        VideoOverlayView.this.unmute();
                    } else {
                        iterator = VideoOverlayView.this.listeners.iterator();

                        while (iterator.hasNext()) {
                            listener = (VideoOverlayView.VideoEventListener) iterator.next();
                            listener.onEvent("video_audio_event_mute");
                        }

                        VideoOverlayView.this.mute();
                    }
                }

            }
        });
        this.addView(this.soundButton);
    }

    private void setupReplayButton(Context context) {
        this.replayButton = new ImageView(context);
        this.replayButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams replayParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 is CENTER_IN_PARENT; the button starts GONE until showReplayButton.
        replayParams.addRule(13);
        this.replayButton.setLayoutParams(replayParams);
        this.replayButton.setImageResource(R.drawable.video_replay_normal);
        this.replayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Listeners are told about the replay first, then replay() resets the overlay.
                Iterator iterator = VideoOverlayView.this.listeners.iterator();

                while(iterator.hasNext()) {
                    VideoOverlayView.VideoEventListener listener = (VideoOverlayView.VideoEventListener)iterator.next();
                    listener.onEvent("video_audio_event_replay");
                }

                VideoOverlayView.this.replay();
            }
        });
        this.addView(this.replayButton);
    }

    private void setupFadeView(Context context) {
        this.fadeView = new View(context);
        // -16777216 is 0xFF000000, opaque black; alpha 0 keeps it invisible until a fade raises
        // it.
        this.fadeView.setBackgroundColor(-16777216);
        this.fadeView.setAlpha(0.0F);
        this.addView(this.fadeView);
    }

    private void setupCompanion(Context context) {
        this.companionContainer = new RelativeLayout(context);
        // -1 is MATCH_PARENT, so the container fills the overlay; companion views added later use
        // their own pixel sizes.
        this.companionContainer.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.fallbackImage = new ImageView(context);
        RelativeLayout.LayoutParams fallbackImageParams = new RelativeLayout.LayoutParams(-1, -1);
        fallbackImageParams.addRule(13);
        this.fallbackImage.setLayoutParams(fallbackImageParams);
        this.fallbackImage.setAdjustViewBounds(true);
        this.fallbackImage.setVisibility(View.GONE);
        this.companionContainer.addView(this.fallbackImage);
        this.addView(this.companionContainer);
    }

    public static VideoOverlayView create(Context context) {
        return new VideoOverlayView(context);
    }

    public void release() {
        // Detaches every child, then nulls the references so the null checks elsewhere turn later
        // calls into no-ops. fadeAnimation is kept, but its applyTransformation checks fadeView,
        // so a running fade stops changing alpha after this.
        this.removeAllViews();
        if (this.listeners != null) {
            this.listeners.clear();
        }

        if (this.soundButton != null) {
            this.soundButton = null;
        }

        if (this.replayButton != null) {
            this.replayButton = null;
        }

        if (this.companionContainer != null) {
            this.companionContainer = null;
        }

        if (this.portraitCompanion != null) {
            this.portraitCompanion = null;
        }

        if (this.landscapeCompanion != null) {
            this.landscapeCompanion = null;
        }

        if (this.fallbackImage != null) {
            this.fallbackImage = null;
        }

        if (this.vastConfiguration != null) {
            this.vastConfiguration = null;
        }

        if (this.fadeView != null) {
            this.fadeView = null;
        }
    }

    public void showCompanionAd(Bitmap portraitBitmap, Bitmap landscapeBitmap, int resolvedFallbackColor) {
        // The fade starts first; if renderCompanion then finds a loaded companion it hides the
        // fade layer at once.
        this.showFadeView();
        this.renderCompanion(portraitBitmap, landscapeBitmap, resolvedFallbackColor);
    }

    /**
     * Returns the configuration of whichever companion is visible, checking portrait before
     * landscape, or null when no configuration is set or neither companion is showing.
     */
    public CompanionAdConfiguration getCompanionConfig() {
        if (this.vastConfiguration != null) {
            if (this.portraitCompanion != null && this.portraitCompanion.getVisibility() == VISIBLE) {
                return this.vastConfiguration.getPortraitCompanionAd();
            }

            if (this.landscapeCompanion != null && this.landscapeCompanion.getVisibility() == VISIBLE) {
                return this.vastConfiguration.getLandscapeCompanionAd();
            }
        }
        return null;
    }

    /**
     * The animation is built only on the first call with a non-null fade layer, so its peak alpha
     * is that first fadeAlpha; later calls change the layer's size and current alpha but not the
     * peak.
     */
    public void setFadeLayout(RelativeLayout.LayoutParams fadeParams, float fadeAlpha) {
        if (this.fadeView != null) {
            this.fadeView.setLayoutParams(fadeParams);
            this.fadeView.setAlpha(fadeAlpha);
            if (this.fadeAnimation == null) {
                this.fadeAnimation = new FadeAnimation(this.fadeView, fadeAlpha);
            }

        }
    }

    /**
     * Each call adds newly created companion views to the container; views from an earlier call
     * stay there as children.
     */
    public void setConfiguration(VastConfiguration config, CompanionView.CompanionClickListener companionClickListener) {
        this.vastConfiguration = config;
        if (this.vastConfiguration != null) {
            this.portraitCompanion = this.addCompanion(this.vastConfiguration.getPortraitCompanionAd(), companionClickListener);
            this.landscapeCompanion = this.addCompanion(this.vastConfiguration.getLandscapeCompanionAd(), companionClickListener);
        }
    }

    public void addListener(VideoOverlayView.VideoEventListener listener) {
        this.listeners.add(listener);
    }

    /**
     * A null configuration gives a null view, which renderCompanion and getCompanionConfig treat
     * as no companion for that orientation.
     */
    private CompanionView addCompanion(CompanionAdConfiguration companionCfg, CompanionView.CompanionClickListener companionClickListener) {
        if (companionCfg == null) {
            return null;
        } else {
            CompanionView companionWebView = new CompanionView(this.getContext(), companionCfg, companionClickListener);
            // The configured width and height are passed through PerfUtils.convertDpToPixel and
            // truncated to int before being used as layout size.
            int width = (int) PerfUtils.convertDpToPixel(companionCfg.getWidth(), this.getContext());
            int height = (int)PerfUtils.convertDpToPixel(companionCfg.getHeight(), this.getContext());
            companionWebView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            // Kept hidden until renderCompanion picks it for the current orientation.
            companionWebView.setVisibility(View.GONE);
            this.companionContainer.addView(companionWebView);
            return companionWebView;
        }
    }

    public void showFadeView() {
        if (this.fadeView != null) {
            this.fadeView.setVisibility(VISIBLE);
        }

        if (this.fadeAnimation != null) {
            this.fadeAnimation.fadeIn();
        }

    }

    /**
     * Picks what to show after the video: the companion for the current orientation if it exists
     * and its page has finished loading, otherwise the fallback image. Any orientation other than
     * portrait or landscape always falls through to the fallback.
     */
    public void renderCompanion(Bitmap portraitBitmap, Bitmap landscapeBitmap, int resolvedFallbackColor) {
        boolean used = false;
        Configuration configuration = this.getContext().getResources().getConfiguration();
        // Fallback params default to filling the parent, centred; they are narrowed to a bitmap's
        // pixel size only in the cases below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        layoutParams.addRule(13);
        Iterator iterator;
        VideoOverlayView.VideoEventListener listener;
        // A companion whose page has not finished loading is skipped, so the fallback shows
        // instead.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && this.portraitCompanion != null && this.portraitCompanion.isPageFinished()) {
            this.portraitCompanion.setVisibility(VISIBLE);
            if (this.fadeView != null) {
                this.fadeView.setVisibility(GONE);
            }

            iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                listener = (VideoOverlayView.VideoEventListener)iterator.next();
                listener.onEvent("video_companion_event_portrait");
            }

            used = true;
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && this.landscapeCompanion != null && this.landscapeCompanion.isPageFinished()) {
            this.landscapeCompanion.setVisibility(VISIBLE);
            if (this.fadeView != null) {
                this.fadeView.setVisibility(GONE);
            }

            iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                listener = (VideoOverlayView.VideoEventListener)iterator.next();
                listener.onEvent("video_companion_event_landscape");
            }

            used = true;
        }

        // Sizing example: portrait and landscape both 320x480 gives a 320x480 fallback showing the
        // landscape bitmap; portrait 320x480 with landscape 480x320 keeps match-parent and still
        // shows the landscape bitmap; only a portrait bitmap sizes to it; only a landscape bitmap
        // keeps match-parent.
        if (!used) {
            if (this.fallbackImage != null) {
                this.fallbackImage.setVisibility(VISIBLE);
                // The colour fills any area the bitmap leaves uncovered, and is the only thing
                // shown when both bitmaps are null.
                this.fallbackImage.setBackgroundColor(resolvedFallbackColor);
            }

            if (landscapeBitmap != null && portraitBitmap != null) {
                if (landscapeBitmap.getHeight() == portraitBitmap.getHeight() && landscapeBitmap.getWidth() == portraitBitmap.getWidth()) {
                    layoutParams.height = portraitBitmap.getHeight();
                    layoutParams.width = portraitBitmap.getWidth();
                }

                if (this.fallbackImage != null) {
                    this.fallbackImage.setImageBitmap(landscapeBitmap);
                }
            } else if (portraitBitmap != null) {
                layoutParams.height = portraitBitmap.getHeight();
                layoutParams.width = portraitBitmap.getWidth();
                if (this.fallbackImage != null) {
                    this.fallbackImage.setImageBitmap(portraitBitmap);
                }
            } else if (landscapeBitmap != null && this.fallbackImage != null) {
                this.fallbackImage.setImageBitmap(landscapeBitmap);
            }

            if (this.fallbackImage != null) {
                this.fallbackImage.setLayoutParams(layoutParams);
            }

            iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                listener = (VideoOverlayView.VideoEventListener)iterator.next();
                listener.onEvent("video_companion_event_fallback");
            }
        }

    }

    public void mute() {
        this.muted = true;
        if (this.soundButton != null) {
            this.soundButton.setImageResource(R.drawable.video_muted);
        }

    }

    public void unmute() {
        this.muted = false;
        if (this.soundButton != null) {
            this.soundButton.setImageResource(R.drawable.video_unmuted);
        }

    }

    /**
     * Hides the replay button and every container child, including companions and the fallback
     * image, then fades the black layer out from its peak to transparent over one second.
     */
    public void replay() {
        int i;
        if (this.replayButton != null) {
            this.replayButton.setVisibility(View.GONE);
        }

        if (this.companionContainer != null) {
            for(i = 0; i < this.companionContainer.getChildCount(); ++i) {
                this.companionContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }

        if (this.fadeView != null) {
            this.fadeView.setVisibility(View.VISIBLE);
        }

        if (this.fadeAnimation != null) {
            this.fadeAnimation.start();
        }

    }

    /**
     * Shows the replay button above the fade layer and fades the layer in to its peak alpha.
     */
    public void showReplayButton() {
        if (this.replayButton != null) {
            this.replayButton.setVisibility(View.VISIBLE);
        }

        if (this.fadeView != null) {
            this.fadeView.setVisibility(View.VISIBLE);
        }

        if (this.fadeAnimation != null) {
            this.fadeAnimation.fadeIn();
        }

    }

    /**
     * Has effect only before release, since release nulls the fallback image.
     */
    public void setFallbackClick(OnClickListener clickListener) {
        if (this.fallbackImage != null) {
            this.fallbackImage.setOnClickListener(clickListener);
        }

    }

    /**
     * Receives the event strings sent by this overlay, such as the mute, unmute, replay and
     * companion events.
     */
    public interface VideoEventListener {
        void onEvent(String event);
    }

    /**
     * Fades the view up to maxAlpha, or back down to transparent when started in reverse.
     */
    private class FadeAnimation extends Animation {
        /**
         * Peak alpha, fixed at construction from the first setFadeLayout call.
         */
        private float maxAlpha;
        private boolean reverse;
        private View view;

        public FadeAnimation(View v, float maxAlpha) {
            // Each fade runs for 1000 ms.
            this.setDuration(1000L);
            this.view = v;
            this.maxAlpha = maxAlpha;
        }

        public void fadeIn() {
            this.reverse = false;
            this.view.startAnimation(this);
        }

        /**
         * start is overridden to mean fade out, so starting this animation by any path other than
         * fadeIn runs it in reverse.
         */
        @Override
        public void start() {
            this.reverse = true;
            this.view.startAnimation(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (VideoOverlayView.this.fadeView != null) {
                if (!this.reverse) {
                    // Alpha is set on the view directly rather than through the Transformation.
                    // With maxAlpha 0.6 at interpolated time 0.25, fading in gives 0.15 and fading
                    // out gives 0.45.
                    this.view.setAlpha(interpolatedTime * this.maxAlpha);
                } else {
                    this.view.setAlpha(this.maxAlpha - interpolatedTime * this.maxAlpha);
                }
            }

        }
    }
}
