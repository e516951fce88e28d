package com.zalnelia.bluestack.sdk.perf.video.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.vast.CompanionView;
import com.zalnelia.bluestack.sdk.perf.vast.util.CompanionAdConfiguration;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration;

import java.util.ArrayList;

/**
 * View shown at the end of a video: sound and replay buttons, companion ads and fallback image
 */
public class VideoEndCardView extends RelativeLayout {
    /**
     * Image view for mute/unmute button
     */
    private ImageView soundButton;
    /**
     * Image view for replay button
     */
    private ImageView replayButton;
    /**
     * Relative layout container used for showing the endcard
     */
    private RelativeLayout companionContainer;
    /**
     * Listeners notified of end card events
     */
    public ArrayList<VideoEventListener> listeners = new ArrayList<>();
    /**
     * Companion view displayed in portrait mode
     */
    private CompanionView portraitCompanion;
    /**
     * Companion view used in landscape mode
     */
    private CompanionView landscapeCompanion;
    /**
     * Fallback image used when no companion can be shown
     */
    private ImageView fallbackImage;
    /**
     * Vast configuration related to current ad
     */
    private VastConfiguration vastConfiguration;
    /**
     * Muted/unmuted state
     */
    private boolean muted = false;
    /**
     * View used for fading other elements
     */
    private View fadeView;
    /**
     * Fade effect implementation
     */
    private FadeAnimation fadeAnimation;

    /**
     * Main constructor
     *
     * @param context
     */
    public VideoEndCardView(Context context) {
        super(context);

        setupSoundButton(context);
        setupCompanion(context);
        setupFadeView(context);
        setupReplayButton(context);
    }

    /**
     * Creates a hidden companion view for the given configuration and adds it to the container
     *
     * @param vastConfig
     * @param clickListener
     * @return the created view, or null if there is no configuration
     */
    private CompanionView createCompanionView(CompanionAdConfiguration vastConfig, CompanionView.CompanionClickListener clickListener) {
        if (vastConfig == null)
            return null;
        CompanionView companion = new CompanionView(getContext(), vastConfig, clickListener);
        int width = (int) PerfUtils.convertDpToPixel((float) vastConfig.getWidthDp(), getContext());
        int height = (int) PerfUtils.convertDpToPixel((float) vastConfig.getHeightDp(), getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        companion.setLayoutParams(params);
        companion.setVisibility(GONE);
        companionContainer.addView(companion);
        return companion;
    }

    /**
     * Creates a new video end card inside a {@link Context}
     *
     * @param context
     * @return
     */
    public static VideoEndCardView create(Context context) {
        return new VideoEndCardView(context);
    }

    /**
     * Setup companion view
     *
     * @param context
     */
    private void setupCompanion(Context context) {
        companionContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        companionContainer.setLayoutParams(cParams);

        fallbackImage = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        fallbackImage.setLayoutParams(params);
        fallbackImage.setAdjustViewBounds(true);
        fallbackImage.setVisibility(GONE);

        companionContainer.addView(fallbackImage);
        addView(companionContainer);
    }

    /**
     * Setup fade view
     *
     * @param context
     */
    private void setupFadeView(Context context) {
        fadeView = new View(context);
        fadeView.setBackgroundColor(Color.BLACK);
        fadeView.setAlpha(0.0f);
        addView(fadeView);
    }

    /**
     * Setup replay button
     *
     * @param context
     */
    private void setupReplayButton(Context context) {
        replayButton = new ImageView(context);
        replayButton.setVisibility(GONE);
        LayoutParams bParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        replayButton.setLayoutParams(bParams);
        replayButton.setImageResource(R.drawable.video_replay_normal);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (VideoEventListener eventListener : listeners) {
                    eventListener.onEvent("video_audio_event_replay");
                }
                onReplay();
            }
        });
        addView(replayButton);
    }

    /**
     * Setup sound button
     *
     * @param context
     */
    private void setupSoundButton(Context context) {
        soundButton = new ImageView(context);
        LayoutParams bParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundButton.setLayoutParams(bParams);
        soundButton.setImageResource(R.drawable.video_unmuted);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listeners != null) {
                    if (isMuted(VideoEndCardView.this)) {
                        for (VideoEventListener eventListener : listeners) {
                            eventListener.onEvent("video_audio_event_unmute");
                        }
                        unmute();
                    } else {
                        for (VideoEventListener eventListener : listeners) {
                            eventListener.onEvent("video_audio_event_mute");
                        }
                        mute();
                    }
                }
            }
        });
        addView(soundButton);
    }

    /**
     * Method used to destroy view
     */
    public void release() {
        removeAllViews();
        if (listeners != null) {
            listeners.clear();
        }
        if (soundButton != null) {
            soundButton = null;
        }
        if (replayButton != null) {
            replayButton = null;
        }

        if (companionContainer != null) {
            companionContainer = null;
        }
        if (portraitCompanion != null) {
            portraitCompanion = null;
        }
        if (landscapeCompanion != null) {
            landscapeCompanion = null;
        }
        if (fallbackImage != null) {
            fallbackImage = null;
        }
        if (vastConfiguration != null) {
            vastConfiguration = null;
        }
        if (fadeView != null) {
            fadeView = null;
        }
    }

    /**
     * Show companion fallback
     *
     * @param iconBitmap icon image
     * @param adMarkup2  ad container image
     * @param background background color of the fallback image
     */
    public void showCompanionFallback(Bitmap iconBitmap, Bitmap adMarkup2, int background) {
        showFadeView();
        showCompanionAd(iconBitmap, adMarkup2, background);
    }

    /**
     * Setup fade overlay used for the video end card
     *
     * @param params
     * @param fadeValue
     */
    public void setFadeOverlay(LayoutParams params, float fadeValue) {
        if (fadeView != null) {
            fadeView.setLayoutParams(params);
            fadeView.setAlpha(fadeValue);
            if (fadeAnimation == null) {
                fadeAnimation = new FadeAnimation(fadeView, fadeValue);
            }
        }
    }

    /**
     * Getter endcard configuration
     *
     * @return
     */
    public CompanionAdConfiguration getCompanionConfig() {
        if (vastConfiguration != null) {
            if (portraitCompanion != null && portraitCompanion.getVisibility() == VISIBLE)
                return vastConfiguration.getPortraitCompanion();
            else if (landscapeCompanion != null && landscapeCompanion.getVisibility() == VISIBLE)
                return vastConfiguration.getLandscapeCompanion();
        }
        return null;
    }

    /**
     * Set endcard {@link VastConfiguration}
     *
     * @param vastConfig
     * @param clickListener
     */
    public void setConfiguration(VastConfiguration vastConfig, CompanionView.CompanionClickListener clickListener) {
        vastConfiguration = vastConfig;
        if (vastConfiguration != null) {
            portraitCompanion = createCompanionView(vastConfiguration.getPortraitCompanion(), clickListener);
            landscapeCompanion = createCompanionView(vastConfiguration.getLandscapeCompanion(), clickListener);
        }
    }

    /**
     * Add endcard event listener
     *
     * @param listener
     */
    public void addListener(VideoEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Show fade view
     */
    public void showFadeView() {
        if (fadeView != null) {
            fadeView.setVisibility(VISIBLE);
        }
        if (fadeAnimation != null) {
            fadeAnimation.fadeOut();
        }
    }

    /**
     * Shows companion ad, or the fallback image if no companion for the current orientation is loaded
     *
     * @param iconBitmap icon image
     * @param adMarkup2  ad container image
     * @param background background color of the fallback image
     */
    public void showCompanionAd(Bitmap iconBitmap, Bitmap adMarkup2, int background) {
        final int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT && (portraitCompanion != null && portraitCompanion.isPageLoaded())) {
            portraitCompanion.setVisibility(VISIBLE);
            if (fadeView != null)
                fadeView.setVisibility(GONE);
            for (VideoEventListener eventListener : listeners) {
                eventListener.onEvent("video_companion_event_portrait");
            }
            return;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && (landscapeCompanion != null && landscapeCompanion.isPageLoaded())) {
            landscapeCompanion.setVisibility(VISIBLE);
            if (fadeView != null)
                fadeView.setVisibility(GONE);
            for (VideoEventListener eventListener : listeners) {
                eventListener.onEvent("video_companion_event_landscape");
            }
            return;
        }
        if (fallbackImage != null) {
            fallbackImage.setVisibility(VISIBLE);
            fallbackImage.setBackgroundColor(background);
        }
        LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if ((adMarkup2 != null && iconBitmap != null)) {
            if (adMarkup2.getHeight() == iconBitmap.getHeight() && adMarkup2.getWidth() == iconBitmap.getWidth()) {
                //ad container and icon bitmap are same size, use the raw size
                params.height = iconBitmap.getHeight();
                params.width = iconBitmap.getWidth();
            }
            if (fallbackImage != null)
                fallbackImage.setImageBitmap(adMarkup2);
        } else if (iconBitmap != null) {
            //Only the icon is available, show it at its raw size
            params.height = iconBitmap.getHeight();
            params.width = iconBitmap.getWidth();
            if (fallbackImage != null)
                fallbackImage.setImageBitmap(iconBitmap);
        } else if (adMarkup2 != null) {
            if (fallbackImage != null)
                fallbackImage.setImageBitmap(adMarkup2);
        }

        if (fallbackImage != null)
            fallbackImage.setLayoutParams(params);
        for (VideoEventListener eventListener : listeners) {
            eventListener.onEvent("video_companion_event_fallback");
        }
    }

    /**
     * Mutes the video
     */
    public void mute() {
        muted = true;
        if (soundButton != null) {
            soundButton.setImageResource(R.drawable.video_muted);
        }
    }

    /**
     * Called when video replay occurs
     */
    public void onReplay() {
        if (replayButton != null)
            replayButton.setVisibility(GONE);
        if (companionContainer != null) {
            //Hiding endcard
            for (int i = 0; i < companionContainer.getChildCount(); i++) {
                companionContainer.getChildAt(i).setVisibility(GONE);
            }
        }
        if (fadeView != null) {
            //Show fade view after hiding endcard
            fadeView.setVisibility(VISIBLE);
        }
        if (fadeAnimation != null) {
            fadeAnimation.start();
        }
    }

    /**
     * Display replay button
     */
    public void showReplayButton() {
        if (replayButton != null)
            replayButton.setVisibility(VISIBLE);
        if (fadeView != null) {
            fadeView.setVisibility(VISIBLE);
        }

        if (fadeAnimation != null) {
            fadeAnimation.fadeOut();
        }
    }

    /**
     * Unmutes the video
     */
    public void unmute(){
        muted = false;
        if (soundButton != null) {
            soundButton.setImageResource(R.drawable.video_unmuted);
        }
    }

    /**
     * Sets click listener on fallback image
     *
     * @param listener
     */
    public void setFallbackClick(OnClickListener listener) {
        if (fallbackImage != null)
            fallbackImage.setOnClickListener(listener);
    }

    /**
     * Event listener for endcard
     */
    public interface VideoEventListener {
        /**
         * Called on event
         *
         * @param videoHandlerEvent
         */
        void onEvent(String videoHandlerEvent);
    }

    /**
     * Fade in/out animation
     */
    private class FadeAnimation extends Animation {
        /**
         * Indicates if we perform fade in or out
         */
        private boolean reverse;
        /**
         * Target view for animation
         */
        private View target;
        /**
         * Max desired opacity
         */
        private float targetAlpha;

        /**
         * Main constructor
         *
         * @param view
         * @param maxAlpha
         */
        public FadeAnimation(View view, float maxAlpha) {
            setDuration(1000);
            target = view;
            targetAlpha = maxAlpha;
        }

        /**
         * Starts fade out animation
         */
        public void fadeOut() {
            reverse = false;
            target.startAnimation(this);
        }

        /**
         * Animation details
         *
         * @param interpolatedTime
         * @param t
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (getFadeView(VideoEndCardView.this) != null) {
                if (!reverse) {
                    target.setAlpha(targetAlpha * interpolatedTime);
                } else {
                    target.setAlpha(targetAlpha - (targetAlpha * interpolatedTime));
                }
            }
        }

        /**
         * Starts fade in animation
         */
        @Override
        public void start() {
            reverse = true;
            target.startAnimation(this);
        }
    }

    /**
     * Getter for fade view
     *
     * @param videoEndCardView
     * @return
     */
    static View getFadeView(VideoEndCardView videoEndCardView) {
        return videoEndCardView.fadeView;
    }

    /**
     * Getter for mute video
     *
     * @param videoEndCardView
     * @return
     */
    static boolean isMuted(VideoEndCardView videoEndCardView) {
        return videoEndCardView.muted;
    }
}
