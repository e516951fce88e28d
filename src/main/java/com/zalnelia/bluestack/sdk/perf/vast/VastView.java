/*
 * Shows a VAST video ad inside a RelativeLayout by building a single BlurVideoView child from the
 * ad response. It turns that view's playback callbacks into three things: VAST tracker dispatches
 * through the shared TrackerDispatcher, Open Measurement signals through OMHandler, and
 * AdListener2 events. Each constructor first starts the OM session when the creative declares
 * verification, then configures fields and the video view, then hands the media URL to the player.
 * That order matters because loadMediaData reads fields that configure sets. The playback position
 * is written back into the VastConfiguration as its sequence and reused for trackers, for the seek
 * on prepare and for quartile checks.
 */
package com.zalnelia.bluestack.sdk.perf.vast;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.media.preload.ExoPlayerPreloader;
import com.zalnelia.bluestack.sdk.perf.parallax.ParallaxViewUtils;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.UrlOpenMode;
import com.zalnelia.bluestack.sdk.perf.vast.util.AdvertiseVerification;
import com.zalnelia.bluestack.sdk.perf.vast.util.MediaFile;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration;
import com.zalnelia.bluestack.renderer.vast.errors.VastErrorCode;
import com.zalnelia.bluestack.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.sdk.perf.video.util.VideoEndCardView;
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.util.DebugLog;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;

import java.io.IOException;
import java.io.InputStream;

/*
 * The VastView is responsible to show a Vast response and prepare all media elements in order to show
 *  the response / playback the video.
 */
public class VastView extends RelativeLayout implements BlurVideoView.VideoListener, BlurVideoView.VideoInfoListener, CompanionView.CompanionClickListener {

    /**
     * Taken from the ad response in configure; its autoplay flag decides whether videoPrepared
     * starts playback on its own.
     */
    private VideoSettings videoSettings;
    /**
     * The only child this class adds; created in createVideoView and removed again by videoError.
     */
    private BlurVideoView videoView;
    /**
     * Shared dispatcher instance obtained in configure; every tracker list in this class goes out
     * through it.
     */
    private TrackerDispatcher tracker;
    private VastConfiguration vastConfiguration;
    private MediaFile mediaFile;
    /**
     * Created only by the fullscreen constructor when fullscreen is true; for every other instance
     * it stays null, so attach and detach leave the tree observer untouched.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    // Prevent tracker duplication by tracking only if step percentage has changed
    private int quartileMarker = -10;
    /**
     * Starts true and is cleared only by onDetachedFromWindow; the delayed impression Runnable
     * reads it when it fires.
     */
    private boolean attached = true;
    /**
     * May be null; every callback checks it before notifying.
     */
    private AdListener2 listener;
    /**
     * Read by createVideoView only when both width and height are 0, where true selects a 250 by
     * 200 dp box instead of filling the parent.
     */
    private Boolean fixedSize = false;
    /**
     * Corner code read by buildLayoutParams: 1 top-left, 4 top-right, 3 bottom-left, anything else
     * bottom-right.
     */
    private int position;
    private int horizontalMargin;
    private int verticalMargin;
    /**
     * Passed to PerfUtils.openUrl for both video and companion click-throughs.
     */
    private UrlOpenMode clickType;
    private boolean fullScreen;
    /**
     * Updated by onWindowFocusChanged; while false, each videoProgress call pauses the player
     * instead of recording progress.
     */
    private boolean windowFocused = true;
    /**
     * Marks a pause caused by lost focus, so regaining focus resumes only that kind of pause and
     * not one the user made.
     */
    private boolean pausedForFocus = false;

    /**
     * Uses the default layout (no explicit size, not full screen) and no preloader.
     */
    public VastView(Context context, RequestAdResponse adResponse, AdListener2 adListener) {
        super(context);

        initOmSession(adResponse, context);

        configure(adResponse, adListener, false, 0, 0, null);

        loadMediaData();
    }

    /**
     * Same as the first constructor, except the BlurVideoView gets a player created by the given
     * preloader.
     */
    public VastView(Context context, RequestAdResponse adResponse, AdListener2 adListener, ExoPlayerPreloader preloader) {
        super(context);

        initOmSession(adResponse, context);

        configure(adResponse, adListener, false, 0, 0, preloader);

        loadMediaData();
    }

    /**
     * Only this constructor calls startIfFullScreen, so it is the only path that installs the
     * recentering pre-draw listener.
     */
    public VastView(Context context, RequestAdResponse adResponse, AdListener2 adListener, boolean fullscreen) {
        super(context);

        initOmSession(adResponse, context);

        configure(adResponse, adListener, fullscreen, 0, 0, null);

        loadMediaData();

        startIfFullScreen();
    }

    /**
     * Layout fields are assigned before configure because createVideoView, via buildLayoutParams,
     * reads position and margins while building the child's layout params.
     */
    public VastView(Context context, RequestAdResponse adResponse, final AdListener2 adListener, final boolean fullscreen, boolean fixedSize, int width, int height, int position, int marginH, int marginV) {
        super(context);
        this.fixedSize = fixedSize;
        this.position = position;
        this.horizontalMargin = marginH;
        this.verticalMargin = marginV;

        initOmSession(adResponse, context);

        configure(adResponse, adListener, fullscreen, width, height, null);

        loadMediaData();
    }

    /**
     * Needs configure to have run first, since both videoView and mediaFile are set there.
     */
    private void loadMediaData() {
        videoView.setMediaData(mediaFile.getMediaUrl());
    }

    /**
     * The VastConfiguration must already be set when createVideoView runs, because that method
     * passes it to the new BlurVideoView and its event listener reads it.
     */
    private void configure(RequestAdResponse adResponse, AdListener2 adListener, boolean fullscreen, int width, int height, ExoPlayerPreloader preloader) {
        tracker = TrackerDispatcher.getInstance();
        this.videoSettings = adResponse.getVideoSettings();
        this.vastConfiguration = adResponse.getVastConfiguration();
        this.clickType = adResponse.getClicktype();
        this.listener = adListener;
        this.mediaFile = vastConfiguration.getMediaFile();
        this.fullScreen = fullscreen;
        videoView = createVideoView(videoSettings, adResponse.getBackground(), width, height, adResponse, preloader);
    }

    private void startIfFullScreen() {
        if (fullScreen) {
            enablePreDrawListener();
        }
    }

    private void enablePreDrawListener() {
        createPreDrawListener();
        setPreDrawListenerEnabled(true);
    }

    /**
     * Always removes before adding, so repeated attach calls never register the same listener
     * twice; does nothing while no listener has been created.
     */
    private void setPreDrawListenerEnabled(boolean enable) {
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            if (enable) {
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
    }

    private void createPreDrawListener() {
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                VastView.this.adjustChildPositions();
                // Returning true lets the current draw pass go ahead after the children have
                // moved.
                return true;
            }
        };

    }

    /**
     * Runs before every draw, so children stay vertically centred in the visible content area
     * while the view scrolls. WebViews are invalidated only when their Y really changed, which
     * avoids a redraw on every frame.
     */
    private void adjustChildPositions() {
        int childCount = this.getChildCount();
        int offset;
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            offset = calcChildOffset(v.getMeasuredHeight());
            boolean actuallyShifted = (v.getY() != offset);
            v.setY(offset);
            if (v instanceof WebView && actuallyShifted) {
                WebView web = (WebView) v;
                web.invalidate();
            }
        }
    }

    /**
     * Gives the Y, relative to this view, that places a child of the given height at the vertical
     * centre of the content area. For example, with a content height of 1800, a child height of
     * 600, and this view 800 px below the content top plus margin, y is 800 and the result is 600
     * - 800 = -200.
     */
    private int calcChildOffset(int measuredHeight) {

        int[] childPosition = new int[2];
        this.getLocationOnScreen(childPosition);

        int[] content = new int[2];
        View decor = ParallaxViewUtils.getDecorFrameLayout(getContext());
        decor.getLocationOnScreen(content);

        int contentHeight = ParallaxViewUtils.getContentHeight(getContext(), this);
        int contentTop = content[1];

        int y = childPosition[1] - (contentTop + Constants.MARGIN_TOP_PARALEX);

        //In the vertical center of the page
        return ((contentHeight - measuredHeight) / 2) - y;
    }

    private BlurVideoView createVideoView(VideoSettings videoSettings, int background, int width, int height, RequestAdResponse adResponse, ExoPlayerPreloader preloader) {
        BlurVideoView blurView;
        if (preloader != null) {
            blurView = new BlurVideoView(getContext(), videoSettings, background, adResponse, preloader.createPlayer(getContext()));
        } else {
            blurView = new BlurVideoView(getContext(), videoSettings, background, adResponse);
        }

        RelativeLayout.LayoutParams params;
        // An explicit size in either dimension wins. Otherwise the child fills and centres in the
        // parent, unless fixedSize asks for the 250 by 200 dp default box.
        if (width != 0 || height != 0) {
            params = buildLayoutParams(width, height);
        } else {
            if (!fixedSize) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                params = buildLayoutParams(250, 200);
            }
        }
        blurView.setLayoutParams(params);
        blurView.setVideoListener(this);
        blurView.setVideoInfoListener(this);
        blurView.setVastConfiguration(vastConfiguration, this);
        // Maps control event strings to tracker lists; any unknown event is ignored. The companion
        // events send the creative view trackers of the orientation that is being shown.
        blurView.addControlListener(new VideoEndCardView.VideoEventListener() {
            @Override
            public void onEvent(String event) {
                switch (event) {
                    case "video_audio_event_mute":
                        tracker.dispatchTrackers(vastConfiguration.getMutedTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
                        break;
                    case "video_audio_event_unmute":
                        tracker.dispatchTrackers(vastConfiguration.getUnmutedTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
                        break;
                    case "video_companion_event_portrait":
                        tracker.dispatchTrackers(vastConfiguration.getPortraitCompanion().getCreativeViewTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
                        break;
                    case "video_companion_event_landscape":
                        tracker.dispatchTrackers(vastConfiguration.getLandscapeCompanion().getCreativeViewTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);

                        break;
                    default:
                        break;
                }
            }
        });

        addView(blurView);
        return blurView;
    }

    /**
     * Skips OM entirely when the VAST configuration or its verification is missing, or when no
     * script text can be read. Null verification fields are sent as empty strings, and the session
     * is created and started only after OMHandler has been initialised for this view.
     */
    private void initOmSession(RequestAdResponse adResponse, Context context){
        final AdvertiseVerification verification =
            adResponse.getVastConfiguration() == null
            ? null : adResponse.getVastConfiguration().getAdVerification();
        if (verification == null) {
            DebugLog.d("VastView", "OM session skipped: the VAST creative declares no ad verification");
            return;
        }
        final String omScript = readOmScript(context, adResponse.getOmScript());
        if (omScript == null || omScript.isEmpty()) {
            DebugLog.d("VastView", "OM session skipped: no OM script available");
        } else {
            OMHandler.getInstance().initializeWithoutAdResponseFor(
                    this,
                    true,
                    omScript,
                    verification.getJavaScriptResourceUrl() != null ? verification.getJavaScriptResourceUrl() : "",
                    verification.getVendorKey() != null ? verification.getVendorKey() : "",
                    verification.getVerificationParameters() != null ? verification.getVerificationParameters() : "",
                    adResponse.getContentUrl(),
                    false
            );
            startOmSession();
        }
    }

    /**
     * Returns "" when the context or the URL is null or empty. Otherwise the URL only gates the
     * read: the script text comes from the bundled asset file, and any exception while reading
     * leaves the result as "".
     */
    public static String readOmScript(Context context, String sdkScriptUrl) {
        if (context == null || sdkScriptUrl == null || sdkScriptUrl.isEmpty()) {
            return "";
        } else {
            String str = "";
            try {
                InputStream is = context.getResources().getAssets().open("omsdk-v1.js");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                str = new String(buffer, "UTF-8");
            } catch (Exception ex) {
                // Ignore
            }
            return str;
        }
    }

    /**
     * The width and height are converted from dp to pixels, while the margins are applied as
     * given. Position picks the two parent edges the box is aligned to.
     */
    private RelativeLayout.LayoutParams buildLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) PerfUtils.convertDpToPixel(width, getContext()), (int) PerfUtils.convertDpToPixel(height, getContext()));
        switch (position) {
            case 1:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = (horizontalMargin);
                params.topMargin = (verticalMargin);
                break;
            case 4:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = (horizontalMargin);
                params.topMargin = (verticalMargin);
                break;
            case 3:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = (horizontalMargin);
                params.bottomMargin = (verticalMargin);
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = (horizontalMargin);
                params.bottomMargin = (verticalMargin);
                break;
        }
        return params;
    }


    /**
     * The session must be created before it can be started; both calls are keyed on this view.
     */
    private void startOmSession() {
        OMHandler.getInstance().createSession(this);
        OMHandler.getInstance().startSessionFor(this);
    }

    /*
     * Dispatch the impression trackers after a short delay
     */
    private void scheduleImpression() {
        // Delay the impression for a while
        postDelayed(new Runnable() {
            // Fires 600 ms after videoPrepared, and uses the stored sequence as the progress value
            // for the impression trackers.
            @Override
            public void run() {
                // Check if the view has not been detached already, in which case
                // we do not want to track the impression anymore
                if (attached) {
                    tracker.dispatchTrackers(vastConfiguration.getImpressionTrackers(), null, vastConfiguration.getSequence(), mediaFile.getMediaUrl(), getContext(), null);
                }
            }
        }, 600);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before super so that a pending impression Runnable sees the detach; the pre-draw
        // listener is removed so it cannot run for a view that is no longer on screen.
        attached = false;
        setPreDrawListenerEnabled(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts the pre-draw listener back after a detach; this only has an effect when the
        // full-screen listener exists.
        setPreDrawListenerEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (fullScreen) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowmanager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
            // Gives the decor size, or null when it is unknown, in which case the parent's height
            // spec is used.
            int[] pos = ParallaxViewUtils.getDecorSize(getContext());
            // The height is the decor height, or the size of heightMeasureSpec when the decor size
            // is unknown, minus MARGIN_TOP_PARALEX. It is forced with EXACTLY.
            int newHeight = pos != null ? pos[1] : MeasureSpec.getSize(heightMeasureSpec);
            newHeight -= Constants.MARGIN_TOP_PARALEX;

            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        // Playback resumes only when focus returns, the pause came from videoProgress losing
        // focus, and the player is still paused.
        if (hasFocus && pausedForFocus && videoView != null && videoView.isPaused()) {
            pausedForFocus = false;
            videoView.startPlayback();
        }
    }

    /**
     * Stops the OM session, dispatches the close trackers, releases the video
     * and removes the vast view from its parent
     */
    public void release() {
        // Order: stop the OM session, send the close trackers with the current sequence, release
        // the player, then detach from any ViewGroup parent.
        OMHandler.getInstance().stopSessionFor(this);

        tracker.dispatchTrackers(vastConfiguration.getCloseTrackers(), null, vastConfiguration.getSequence(), mediaFile.getMediaUrl(), getContext(), null);
        videoView.release();
        if (getParent() != null) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    public void videoBufferEnd() {
        OMHandler.getInstance().signalVideoBufferEndFor(this);
    }

    public void videoBufferStart() {
        OMHandler.getInstance().signalVideoBufferStartFor(this);
    }

    public void videoClicked() {
        // With a non-empty click-through URL, the click is reported to OM and the URL is opened;
        // without one, OM gets INVITATION_ACCEPTED instead. Click trackers and the listener run in
        // both cases.
        if (vastConfiguration.getClickThroughUrl() != null && !vastConfiguration.getClickThroughUrl().isEmpty()) {
            OMHandler.getInstance().signalAdUserInteraction(this, InteractionType.CLICK);
            PerfUtils.openUrl(vastConfiguration.getClickThroughUrl(), clickType, getContext());
        } else {
            OMHandler.getInstance().signalAdUserInteraction(this, InteractionType.INVITATION_ACCEPTED);
        }
        tracker.dispatchTrackers(vastConfiguration.getClickTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void videoCompleted() {
        OMHandler.getInstance().signalVideoCompleteFor(this);
        tracker.dispatchTrackers(vastConfiguration.getCompleteTrackers(), null, vastConfiguration.getSequence(), mediaFile.getMediaUrl(), getContext(), null);
        if (listener != null) {
            listener.onAdCompleted();
        }
    }

    public void videoError() {
        // Sends the error trackers with the linear ad error code, then releases and removes the
        // video child, so later calls that use videoView act on a detached, released player.
        tracker.dispatchTrackers(vastConfiguration.getErrorTrackers(), VastErrorCode.VAST_LINEAR_AD_ERROR, vastConfiguration.getSequence(), mediaFile.getMediaUrl(), getContext(), null);
        videoView.release();
        removeView(videoView);

        if (listener != null) {
            listener.onAdError(new Exception("videoError"));
        }
    }

    public void videoPaused() {
        OMHandler.getInstance().signalVideoPauseFor(this);
        tracker.dispatchTrackers(vastConfiguration.getPauseTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
    }

    public void videoPlay(boolean start) {
        // OM is told of each play with the current duration and volume; the fullscreen trackers
        // are sent only when start is true.
        OMHandler.getInstance().signalVideoStartFor(this, videoView.getMediaDuration(), videoView.getMediaVolume());
        OMHandler.getInstance().signalPlayerStateChange(this, PlayerState.NORMAL);
        if (start) {
            tracker.dispatchTrackers(vastConfiguration.getFullscreenTrackers(), null, vastConfiguration.getSequence(), vastConfiguration.getMediaFile().getMediaUrl(), getContext(), null);
        }
    }

    public void videoPrepared() {
        OMHandler.getInstance().signalVideoLoadedFor(this, videoView.isAutoplay());
        int duration = videoView.getMediaDuration();
        // Fills in the duration only when the VAST data had none and the player reports one other
        // than -1.
        if (vastConfiguration.getDuration() == null && duration != -1) {
            vastConfiguration.setDuration(duration);
        }
        // Seeks to the stored sequence so that a prepared player continues from the last recorded
        // progress.
        videoView.seekTo(vastConfiguration.getSequence());
        if (videoSettings.getAutoplay()) {
            videoView.startPlayback();
        }

        // The VAST impression trackers go out after the delay and only if the view is still
        // attached, while the OM impression is signalled at once.
        scheduleImpression();
        OMHandler.getInstance().signalImpressionFor(this);
        if (listener != null) {
            listener.onAdShown();
        }
    }

    public void videoProgress(int millis) {
        if (windowFocused) {
            // The sequence stored here is the position that later trackers, the seek in
            // videoPrepared, and trackProgress use.
            vastConfiguration.setSequence(millis);
            vastConfiguration.trackProgress();

            if (videoView != null && millis != 0) {
                // Quartiles use strict bounds, and quartileMarker blocks repeat signals. With a
                // duration of 20000, millis 6000 gives 0.3, which sends first quartile and sets
                // the marker to 10; at 7000 (0.35) nothing is sent again. A fraction of exactly
                // 0.25 sends nothing.
                float videoFraction = (float) millis / videoView.getMediaDuration();
                if (videoFraction > 0.25 && videoFraction < 0.5 && quartileMarker != 10){
                    OMHandler.getInstance().signalVideoFirstQuartileFor(this);
                    quartileMarker = 10;
                }

                if (videoFraction > 0.5 && videoFraction < 0.75 && quartileMarker != 20){
                    OMHandler.getInstance().signalVideoMidPointFor(this);
                    quartileMarker = 20;
                }

                if (videoFraction > 0.75 && quartileMarker != 30){
                    OMHandler.getInstance().signalVideoThirdQuartileFor(this);
                    quartileMarker = 30;
                }
            }
        } else {
            // Progress that arrives while the window has no focus pauses the player and flags the
            // pause for onWindowFocusChanged, and the position is not recorded.
            pausedForFocus = true;
            videoView.pausePlayback();
            OMHandler.getInstance().signalVideoPauseFor(this);
        }
    }

    public void videoResumed() {
        OMHandler.getInstance().signalVideoResumeFor(this);
        // Resume trackers use the stored sequence rather than the player's live progress.
        tracker.dispatchTrackers(vastConfiguration.getResumeTrackers(), null, vastConfiguration.getSequence(), mediaFile.getMediaUrl(), getContext(), null);
    }

    public void volumeChange(float to) {
        OMHandler.getInstance().signalVideoVolumeChangeFor(this, to);
    }

    @Override
    public void onCompanionClicked(String clickThroughUrl) {
        // The URL is opened only when it is non-empty, but the companion click trackers from the
        // video view's companion configuration and the listener fire every time.
        if (clickThroughUrl != null && !clickThroughUrl.isEmpty()) {
            PerfUtils.openUrl(clickThroughUrl, clickType, getContext());
        }
        tracker.dispatchTrackers(videoView.getCompanionConfig().getClickTrackers(), null, videoView.getMediaProgress(), mediaFile.getMediaUrl(), getContext(), null);
        if (listener != null) {
            listener.onCompanionOpened();
        }
    }

    /**
     * Listener to manage the creative lifecycle
     */
    public interface AdListener2 {

        /**
         * Called from videoPrepared once the media is ready and the impression has been scheduled.
         */
        void onAdShown();

        /**
         * Called after click trackers, whether or not a click-through URL was opened.
         */
        void onAdClicked();

        /**
         * triggered when the video or the creative is completed
         */
        void onAdCompleted();

        /**
         * triggered when there is an error
         */
        void onAdError(Exception error);

        /**
         * Called after a companion click has been tracked.
         */
        void onCompanionOpened();
    }
}
