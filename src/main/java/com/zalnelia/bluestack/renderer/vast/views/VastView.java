/*
 * Hosts a BlurVideoView that plays the VAST media file. Player callbacks are relayed to Open
 * Measurement via OMHandler, and the matching VAST tracker lists are fired through the shared
 * VastTrackerService. Outcomes are forwarded to a VastAdViewListener. Construction adds the video
 * view, opens an OM session when the creative declares verification and a script loads, and, for
 * parallax, installs a pre-draw listener that re-centres the children against the window's content
 * area. After start() sets the media URL, the player drives videoPrepared, videoProgress and the
 * completion, pause, resume, click and error callbacks. VastConfiguration's current position is
 * the shared state that trackers and seeking read.
 */
package com.zalnelia.bluestack.renderer.vast.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.renderer.OmSettings;
import com.zalnelia.bluestack.renderer.VastAdCreativeData;
import com.zalnelia.bluestack.renderer.adcreative.VastAdView;
import com.zalnelia.bluestack.renderer.adcreative.VastAdViewListener;
import com.zalnelia.bluestack.renderer.media.preload.ExoPlayerPreloader;
import com.zalnelia.bluestack.renderer.vast.config.AdvertiseVerification;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig;
import com.zalnelia.bluestack.renderer.vast.errors.VastErrorCode;
import com.zalnelia.bluestack.renderer.vast.services.VastTrackerService;
import com.zalnelia.bluestack.renderer.vast.views.CompanionView.CompanionClickListener;
import com.zalnelia.bluestack.renderer.video.models.VideoSettings;
import com.zalnelia.bluestack.renderer.video.views.BlurVideoView;
import com.zalnelia.bluestack.renderer.video.views.BlurVideoView.VideoInfoListener;
import com.zalnelia.bluestack.renderer.video.views.BlurVideoView.VideoListener;
import com.zalnelia.bluestack.renderer.video.views.VideoOverlayView.VideoEventListener;
import com.zalnelia.bluestack.sdk.perf.parallax.ParallaxViewUtils;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.UrlOpenMode;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.util.DebugLog;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;

import java.io.IOException;
import java.io.InputStream;

public class VastView extends RelativeLayout implements VastAdView, VideoListener, VideoInfoListener, CompanionClickListener {

    private final VastLayoutConfig positionConfig;
    private final UrlOpenMode clickHandler;
    private final ExoPlayerPreloader mediaPreloader;
    private final int adPosition;
    private final boolean parallaxEnabled;
    private final boolean defaultSize;
    private VastTrackerService trackerService;
    private BlurVideoView videoView;
    /**
     * -10 means no quartile has been signalled yet. 10, 20 and 30 mark the first quartile,
     * midpoint and third quartile, so each is signalled once until progress moves to another band.
     */
    private int lastQuartile = -10;
    private VastAdViewListener vastAdListener;
    /**
     * Starts true and is only ever cleared, in onDetachedFromWindow. This makes the delayed
     * impression trackers skip once the view has left the window.
     */
    private boolean attached = true;
    /**
     * Mirrors the last onWindowFocusChanged value. While false, videoProgress pauses playback
     * instead of recording progress.
     */
    private boolean windowFocused = true;
    private VideoSettings videoSettings;
    private VastConfiguration vastConfiguration;
    /**
     * Stays null unless parallax is enabled, which makes setPreDrawListenerEnabled a no-op.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public VastView(Context context, VastLayoutConfig positionConfig,
                    VastAdCreativeData creativeData, OmSettings omSettings, final UrlOpenMode clickHandler, ExoPlayerPreloader mediaPreloader, int adPosition, boolean parallaxEnable, boolean defaultSize) {
        super(context);
        this.positionConfig = positionConfig;
        this.clickHandler = clickHandler;
        this.mediaPreloader = mediaPreloader;
        this.adPosition = adPosition;
        this.parallaxEnabled = parallaxEnable;
        this.defaultSize = defaultSize;
        this.trackerService = VastTrackerService.getInstance();
        // videoSettings and vastConfiguration must be assigned before createVideoView, which binds
        // the configuration into the new video view.
        this.videoSettings = creativeData.getVideoSettings();
        this.vastConfiguration = creativeData.getVastConfig();
        // adPosition is passed both as the placement position and as the ad index. Width and
        // height come from the layout config in dp.
        this.videoView = createVideoView(videoSettings, adPosition, positionConfig.getWidth(), positionConfig.getHeight(),
                mediaPreloader, adPosition);
        // The OM session is set up after the video view has been added, so the session is created
        // for a view that already holds its player view.
        initOmSession(context, creativeData, omSettings);
        initParallax();
    }

    /**
     * Returns the Y that centres a child of the given height inside the content area, offset by
     * how far this view sits below the content top. For example, content height 1000, child height
     * 200 and adTop 300 give (1000 - 200) / 2 - 300 = 100. As scrolling raises adTop, the child
     * moves the other way and stays fixed on screen.
     */
    private int computeVerticalOffset(int childHeight) {
        final int[] viewLoc = new int[2];
        getLocationOnScreen(viewLoc);
        final int[] contentLoc = new int[2];
        ParallaxViewUtils.getDecorFrameLayout(getContext()).getLocationOnScreen(contentLoc);
        final int contentHeight = ParallaxViewUtils.getContentHeight(getContext(), this);
        // adTop measures this view's top from the decor frame's top plus MARGIN_TOP_PARALEX.
        final int adTop = viewLoc[1] - (contentLoc[1] + Constants.MARGIN_TOP_PARALEX);
        return (contentHeight - childHeight) / 2 - adTop;
    }

    /**
     * Width and height are converted from dp to pixels. The margins from positionConfig are
     * applied as returned, without conversion.
     */
    private LayoutParams createLayoutParams(int width, int height) {
        LayoutParams params = new LayoutParams((int) PerfUtils.convertDpToPixel(width, getContext()),
                (int) PerfUtils.convertDpToPixel(height, getContext()));

        // 1: top left, 3: bottom left, 4: top right, anything else: bottom right
        switch (positionConfig.getGravity()) {
            case 1:
                params.addRule(ALIGN_PARENT_TOP);
                params.addRule(ALIGN_PARENT_LEFT);
                params.leftMargin = positionConfig.getHorizontalMargin();
                params.topMargin = positionConfig.getVerticalMargin();
                break;
            case 3:
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(ALIGN_PARENT_LEFT);
                params.leftMargin = positionConfig.getHorizontalMargin();
                params.bottomMargin = positionConfig.getVerticalMargin();
                break;
            case 4:
                params.addRule(ALIGN_PARENT_TOP);
                params.addRule(ALIGN_PARENT_RIGHT);
                params.rightMargin = positionConfig.getHorizontalMargin();
                params.topMargin = positionConfig.getVerticalMargin();
                break;
            default:
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(ALIGN_PARENT_RIGHT);
                params.rightMargin = positionConfig.getHorizontalMargin();
                params.bottomMargin = positionConfig.getVerticalMargin();
                break;
        }

        return params;
    }

    /**
     * Create a new video view based on settings. Will also add it to the view hierarchy.
     *
     * @param videoSettings  All settings related to video
     * @param position       Adplacement position
     * @param width          Width of the video view in dp, 0 together with height for the default size
     * @param height         Height of the video view in dp, 0 together with width for the default size
     * @param mediaPreloader Mediapreloader instance
     * @param adIndex        index of the ad
     * @return the created video view
     */
    private BlurVideoView createVideoView(VideoSettings videoSettings, int position, int width, int height,
                                          ExoPlayerPreloader mediaPreloader, Integer adIndex) {
        BlurVideoView videoView;

        // With a preloader, the video view gets a player from it at once. Without one, it is built
        // without a player, and startVideo later tries to create one.
        if (mediaPreloader != null) {
            videoView = new BlurVideoView(getContext(), videoSettings, position, mediaPreloader.createExoPlayer(getContext()), adIndex);
        } else {
            videoView = new BlurVideoView(getContext(), videoSettings, position, adIndex);
        }

        LayoutParams videoLayoutParams;

        // Only both dimensions at zero selects a default: 250 by 200 dp placed by gravity when
        // defaultSize is set, otherwise full parent size centred. A single zero dimension goes to
        // createLayoutParams unchanged.
        if (width == 0 && height == 0) {
            if (defaultSize) {
                videoLayoutParams = createLayoutParams(250, 200);
            } else {
                videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                videoLayoutParams.addRule(CENTER_IN_PARENT);
            }
        } else {
            videoLayoutParams = createLayoutParams(width, height);
        }

        videoView.setLayoutParams(videoLayoutParams);
        videoView.setVideoListener(this);
        videoView.setVideoInfoListener(this);
        videoView.bindVastConfig(vastConfiguration, this);
        // Each recognised control event fires one tracker list with the current media progress,
        // and other event strings are ignored. Mute sends the custom trackers, unmute the progress
        // trackers, and a companion orientation event sends that companion's creative-view
        // trackers.
        videoView.addControlListener(new VideoEventListener() {
            @Override
            public void onEvent(String event) {
                switch (event) {
                    case "video_audio_event_mute":
                        trackerService.sendTrackingEvents(vastConfiguration.getCustomTrackers(), null, videoView.getMediaProgress(),
                                vastConfiguration.getMediaFile().getUrl(), getContext(), null);
                        break;
                    case "video_audio_event_unmute":
                        trackerService.sendTrackingEvents(vastConfiguration.getProgressTrackers(), null, videoView.getMediaProgress(),
                                vastConfiguration.getMediaFile().getUrl(), getContext(), null);
                        break;
                    case "video_companion_event_portrait":
                        trackerService.sendTrackingEvents(vastConfiguration.getPortraitCompanionAd().getCreativeViewTrackers(), null, videoView.getMediaProgress(),
                                vastConfiguration.getMediaFile().getUrl(), getContext(), null);
                        break;
                    case "video_companion_event_landscape":
                        trackerService.sendTrackingEvents(vastConfiguration.getLandscapeCompanionAd().getCreativeViewTrackers(), null, videoView.getMediaProgress(),
                                vastConfiguration.getMediaFile().getUrl(), getContext(), null);
                        break;
                }
            }
        });
        addView(videoView);
        return videoView;
    }

    /**
     * The URL only gates loading. When context or URL is missing, or the URL is empty, the result
     * is an empty string; otherwise the bundled asset omsdk-v1.js is read, not the URL. A buffer
     * sized by available() is filled by a single read. Any failure also yields an empty string,
     * which initOmSession treats as no script.
     */
    public static String loadOmScript(Context context, String omsdkUrl) {
        String omScript = "";
        if (context == null || omsdkUrl== null || omsdkUrl.isEmpty()) {
            return omScript;
        }

        try {
            InputStream is = context.getResources().getAssets().open("omsdk-v1.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            omScript = new String(buffer, "UTF-8");
        } catch (Exception e) {
        }
        return omScript;
    }

    private void repositionChildren() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Each child is centred independently by its own measured height, so children of
            // different heights get different offsets.
            final int margin = computeVerticalOffset(child.getMeasuredHeight());
            final boolean marginChanged = (child.getY() != margin);
            child.setY(margin);
            // WebView children are invalidated only when their Y actually changed, which forces a
            // redraw at the new position.
            if (child instanceof WebView && marginChanged) {
                child.invalidate();
            }
        }
    }
    private void initOmSession(Context context, VastAdCreativeData creativeData, OmSettings omSettings) {

        AdvertiseVerification verification = creativeData.getVastConfig().getAdvertiseVerification();
        // Without ad verification in the VAST config, no OM session is created, and later
        // OMHandler signals for this view have no session of this view's making.
        if (verification == null) {
            DebugLog.d("VastView", "OM session skipped: the VAST creative declares no ad verification");
            return;
        }

        String omsdkUrl = omSettings != null ? omSettings.getScriptUrl() : null;

        String omsdkContent = VastView.loadOmScript(context, omsdkUrl);
        if (omsdkContent == null || omsdkContent.isEmpty()) {
            DebugLog.d("VastView", "OM session skipped: no OM script available");
            return;
        }

        // Null verification fields are passed as empty strings. Initialization must precede
        // startOmSession, which creates and starts the session for this view.
        OMHandler.getInstance().initializeWithoutAdResponseFor(this, true, omsdkContent,
                verification.getJavascriptResourceUrl() != null ? verification.getJavascriptResourceUrl() : "",
                verification.getVendorKey() != null ? verification.getVendorKey() : "",
                verification.getVerificationParameters() != null ? verification.getVerificationParameters() : "",
                creativeData.getContentUrl(), false);

        startOmSession();
    }

    private void setPreDrawListenerEnabled(boolean enabled) {
        // Always removes before adding, so repeated enabling never registers the listener twice.
        // While the listener is null, nothing happens.
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            if (enabled) {
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
    }

    private void startOmSession() {
        OMHandler.getInstance().createSession(this);
        OMHandler.getInstance().startSessionFor(this);
    }
    private void registerPreDrawListener() {
        // onPreDraw returns true, so each frame still draws after the children have been
        // repositioned.
        preDrawListener = VastView.this::onPreDraw;
    }

    private void initParallax() {
        if (parallaxEnabled) {
            enableParallax();
        }
    }

    private void startVideo() {
        try {
            // The player is created lazily only when the video view has none. Setting the media
            // URL then starts loading, which leads to videoPrepared.
            if (videoView.getExoPlayer() == null) {
                videoView.setExoPlayer(mediaPreloader.createExoPlayer(getContext()));
            }

            videoView.setMediaData(vastConfiguration.getMediaFile().getUrl());
        } catch (Exception e) {
            // Any exception is passed to the listener's onError when one is set. Unlike onError
            // below, no error trackers fire on this path.
            if (vastAdListener != null) {

                vastAdListener.onError(e);
            }
        }
    }
    private boolean onPreDraw() {
        repositionChildren();
        return true;
    }
    private void enableParallax() {

        registerPreDrawListener();
        setPreDrawListenerEnabled(true);
    }

    private void scheduleDelayedTrackers() {
        // Impression trackers fire 600 ms after preparation with the stored position, and only if
        // the view is still attached at that moment.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attached) {
                    trackerService.sendTrackingEvents(vastConfiguration.getImpressionTrackers(), null, vastConfiguration.getCurrentPosition(),
                            vastConfiguration.getMediaFile().getUrl(), getContext(), null);
                }
            }
        }, 600);
    }

    @Override
    public void onError(Exception error) {
        // Error trackers are sent with code 400 substituted for [ERRORCODE]. The player is then
        // released and removed before the listener hears of the error.
        trackerService.sendTrackingEvents(vastConfiguration.getErrorTrackers(), VastErrorCode.VAST_LINEAR_AD_ERROR,
                vastConfiguration.getCurrentPosition(), vastConfiguration.getMediaFile().getUrl(), getContext(), null);
        videoView.release();
        this.removeView(videoView);

        if (vastAdListener != null) {
            vastAdListener.onError(error);
        }
    }

    @Override
    public void destroy() {
        // The OM session is stopped and close trackers are sent before the player is released. The
        // view then removes itself from its parent when that parent is a ViewGroup.
        OMHandler.getInstance().stopSessionFor(this);
        trackerService.sendTrackingEvents(vastConfiguration.getCloseTrackers(), null,
                vastConfiguration.getCurrentPosition(), vastConfiguration.getMediaFile().getUrl(), getContext(), null);
        videoView.release();
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(VastView.this);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // Unregistering on detach keeps the pre-draw callback from repositioning children of a
        // view that is off the window. onAttachedToWindow re-registers it only when parallax is
        // enabled.
        setPreDrawListenerEnabled(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPreDrawListenerEnabled(parallaxEnabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In parallax mode, the height is the decor height minus MARGIN_TOP_PARALEX, falling back
        // to the incoming height spec's size when the decor size is unknown. Both dimensions are
        // then measured EXACTLY.
        if (parallaxEnabled) {
            DisplayMetrics dm = new DisplayMetrics();
            final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            final int[] decorSize = ParallaxViewUtils.getDecorSize(getContext());
            heightMeasureSpec = (decorSize != null ? decorSize[1] : MeasureSpec.getSize(heightMeasureSpec)) - Constants.MARGIN_TOP_PARALEX;
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
        // Returning focus restarts any paused video. Losing focus leads to pausing through
        // videoProgress.
        if (hasWindowFocus && videoView != null && (videoView.isPaused())) {
            videoView.play();
        }
    }

    @Override
    public void setVASTAdViewListener(VastAdViewListener listener) {
        vastAdListener = listener;
    }

    @Override
    public void start() {
        startVideo();
    }

    @Override
    public void videoBufferEnd() {
        OMHandler.getInstance().signalVideoBufferEndFor(VastView.this);
    }

    @Override
    public void videoBufferStart() {
        OMHandler.getInstance().signalVideoBufferStartFor(VastView.this);
    }

    @Override
    public void videoClicked() {
        // A non-empty click-through URL is opened and reported to OM as a CLICK; otherwise the tap
        // is reported as INVITATION_ACCEPTED. Click trackers and the listener fire in both cases.
        if (vastConfiguration.getClickThroughUrl() != null && !vastConfiguration.getClickThroughUrl().isEmpty()) {
            OMHandler.getInstance().signalAdUserInteraction(VastView.this, InteractionType.CLICK);
            PerfUtils.openUrl(vastConfiguration.getClickThroughUrl(), clickHandler, getContext());
        } else {
            OMHandler.getInstance().signalAdUserInteraction(VastView.this, InteractionType.INVITATION_ACCEPTED);
        }

        trackerService.sendTrackingEvents(vastConfiguration.getClickTrackers(), null, videoView.getMediaProgress(),
                vastConfiguration.getMediaFile().getUrl(), getContext(), null);
        if (vastAdListener != null) {
            vastAdListener.onAdClicked();
        }
    }

    @Override
    public void videoCompleted() {
        OMHandler.getInstance().signalVideoCompleteFor(VastView.this);
        trackerService.sendTrackingEvents(vastConfiguration.getCompleteTrackers(), null,
                vastConfiguration.getCurrentPosition(), vastConfiguration.getMediaFile().getUrl(), getContext(), null);

        if (vastAdListener != null) {
            vastAdListener.onCompleted();
        }
    }

    @Override
    public void videoPaused() {
        OMHandler.getInstance().signalVideoPauseFor(VastView.this);
        trackerService.sendTrackingEvents(vastConfiguration.getPauseTrackers(), null, videoView.getMediaProgress(),
                vastConfiguration.getMediaFile().getUrl(), getContext(), null);
    }

    @Override
    public void videoPlay(boolean firstStart) {
        OMHandler.getInstance().signalVideoStartFor(VastView.this, videoView.getMediaDuration(), videoView.getMediaVolume());
        OMHandler.getInstance().signalPlayerStateChange(VastView.this, PlayerState.NORMAL);

        // Fractional progress trackers are sent only on the first start, not when play is
        // triggered again later.
        if (firstStart) {
            trackerService.sendTrackingEvents(vastConfiguration.getFractionalProgressTrackers(), null,
                    vastConfiguration.getCurrentPosition(), vastConfiguration.getMediaFile().getUrl(), getContext(), null);
        }
    }

    @Override
    public void videoPrepared() {
        OMHandler.getInstance().signalVideoLoadedFor(VastView.this, videoView.isAutoplayEnabled());

        int mediaDuration = videoView.getMediaDuration();

        // The measured duration is written to the configuration only when no skip offset is set
        // and the player knows the duration (-1 means unknown).
        if (vastConfiguration.getSkipOffset() == null && mediaDuration != -1) {
            vastConfiguration.setDuration(mediaDuration);
        }

        // Seeks to the configuration's stored position, the last one recorded by videoProgress,
        // before any autoplay starts.
        videoView.seekTo(vastConfiguration.getCurrentPosition());
        if (videoSettings.isAutoplay()) {
            videoView.play();
        }

        // Impression trackers are scheduled here, while the OM impression and the listener's
        // onAdShown happen immediately.
        scheduleDelayedTrackers();
        OMHandler.getInstance().signalImpressionFor(VastView.this);

        if (vastAdListener != null) {
            vastAdListener.onAdShown();
        }
    }

    @Override
    public void videoProgress(int progress) {

        // Progress is recorded only while the window has focus. Otherwise every progress callback
        // pauses the player and signals an OM pause.
        if (windowFocused) {
            vastConfiguration.setCurrentPosition(progress);
            vastConfiguration.reportProgress();

            if (videoView != null) {
                // Zero progress is skipped. The ratio bounds are strict, so exactly 0.25, 0.5 or
                // 0.75 signals nothing. For example, 6000 of 20000 ms gives 0.3, which signals the
                // first quartile and sets lastQuartile to 10. Seeking back from 0.8 to 0.3 signals
                // the first quartile again.
                if (progress != 0) {
                    float progressF = (float) progress / (float) videoView.getMediaDuration();

                    if (progressF > 0.25f && progressF < 0.5f && lastQuartile != 10) {
                        OMHandler.getInstance().signalVideoFirstQuartileFor(VastView.this);
                        lastQuartile = 10;
                    }
                    if (progressF > 0.5f && progressF < 0.75f && lastQuartile != 20) {
                        OMHandler.getInstance().signalVideoMidPointFor(VastView.this);
                        lastQuartile = 20;
                    }
                    if (progressF > 0.75f && lastQuartile != 30) {
                        OMHandler.getInstance().signalVideoThirdQuartileFor(VastView.this);
                        lastQuartile = 30;
                    }
                }
            }
        } else {
            videoView.pause();
            OMHandler.getInstance().signalVideoPauseFor(VastView.this);
        }
    }

    @Override
    public void videoResumed() {
        OMHandler.getInstance().signalVideoResumeFor(VastView.this);

        // Resume trackers use the stored position, which videoProgress keeps current.
        trackerService.sendTrackingEvents(vastConfiguration.getResumeTrackers(), null,
                vastConfiguration.getCurrentPosition(), vastConfiguration.getMediaFile().getUrl(), getContext(), null);
    }

    @Override
    public void volumeChange(float percentage) {
        OMHandler.getInstance().signalVideoVolumeChangeFor(VastView.this, percentage);
    }

    /**
     * @param clickThroughUrl click through URL for companion ad
     */
    @Override
    public void onCompanionClick(String clickThroughUrl) {
        // A null or empty URL opens nothing. The companion click trackers from the video view's
        // companion config and the listener still fire.
        if (clickThroughUrl != null && !clickThroughUrl.isEmpty()) {
            PerfUtils.openUrl(clickThroughUrl, clickHandler, getContext());
        }

        trackerService.sendTrackingEvents(videoView.getCompanionConfig().getClickTrackers(),
                null, videoView.getMediaProgress(), vastConfiguration.getMediaFile().getUrl(), getContext(), null);

        if (vastAdListener != null) {
            vastAdListener.onCompanionClicked();
        }
    }
}
