/*
 * Hosts a BlurVideoView for a video ad and relays its playback events both to an Open Measurement
 * session through OMHandler and to an AdEventListener. The constructor calls startAd at once. With
 * a null response it only reports an error; otherwise setupPlayer builds the player, opens the OM
 * session for it, adds it full size, and loads the content URL. The player's callbacks then map
 * onto OM signals and listener calls, and progress ticks are turned into quartile signals. release
 * ends the OM session before freeing the player.
 */
package com.zalnelia.bluestack.sdk.perf.video;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.vast.VastView;
import com.zalnelia.bluestack.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.sdk.perf.view.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;

import java.io.IOException;

public class VideoAdView extends RelativeLayout implements BlurVideoView.VideoListener, BlurVideoView.VideoInfoListener {

    private BlurVideoView player;
    private AdContainerView.AdEventListener listener;
    private RequestAdResponse adResponse;

    /**
     * Marker of the last quartile signalled: -10 means none yet, 10 first quartile, 20 midpoint
     * and 30 third quartile. It keeps each signal from repeating on every progress tick within the
     * same range.
     */
    private int lastQuartile = -10;


    public VideoAdView(Context context, RequestAdResponse adResponse, AdContainerView.AdEventListener adEventListener) {
        super(context);
        this.listener = adEventListener;
        this.adResponse = adResponse;
        startAd(context);
    }

    /**
     * Converts a position into a fraction of the media duration and signals the matching quartile
     * once. With a duration of 20000, position 6000 gives 0.3 and sends the first quartile, while
     * 16000 gives 0.8 and sends the third quartile. The bounds are strict, so a fraction of
     * exactly 0.25, 0.5 or 0.75 sends nothing on that tick.
     */
    private void checkQuartileProgress(int position){

        float pos = position;
        float duration = player.getMediaDuration();

        float part = pos / duration;

        if(part > 0.25f && part < 0.50f){
            if(lastQuartile != 10) {
                OMHandler.getInstance().signalVideoFirstQuartileFor(player);
                lastQuartile = 10;
            }
        }
        if(part > 0.50f && part < 0.75f){
            if(lastQuartile != 20) {
                OMHandler.getInstance().signalVideoMidPointFor(player);
                lastQuartile = 20;
            }
        }
        if(part > 0.75f){
            if(lastQuartile != 30) {
                OMHandler.getInstance().signalVideoThirdQuartileFor(player);
                lastQuartile = 30;
            }
        }
    }


    private void setupPlayer(Context context){
        player = new BlurVideoView(getContext(), adResponse.getVideoSettings(), adResponse.getBackground());

        // Opens a viewability session for this player, using the OM script read from the response
        // together with the verification script URL, vendor key, parameters and content URL.
        OMHandler.getInstance().initializeWithoutAdResponseFor(
                player, true,
                VastView.readOmScript(context, adResponse.getOmScript()),
                adResponse.getOMVerificationScriptURL(),
                adResponse.getOMVendorKey(),
                adResponse.getOMVerificationParams(),
                adResponse.getContentUrl(),
                false
        );
        // add the blur video player to the main VideoAdView
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        player.setLayoutParams(layoutParams);

        // Both listeners are attached before setMediaData, so preparation and error callbacks
        // raised while loading reach this class.
        player.setVideoListener(this);
        player.setVideoInfoListener(this);
        this.addView(player);

        // Any exception from loading the content URL becomes an error message carrying the
        // exception's text and is sent to the listener instead of being thrown to the caller.
        try {
            player.setMediaData(adResponse.getContentUrl());
        } catch (Exception e) {
            notifyError("Media played error: " + e);
        }

    }

    private void notifyError(String message) {
        if (listener != null) {
            listener.onAdError(message);
        }
    }

    private void notifyAdFinished() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * A null response leaves player null and the layout empty.
     */
    private void startAd(Context context) {
        if (adResponse != null) {
            setupPlayer(context);
        } else {
            notifyError("No Ad Response");
        }
    }


    private void notifyClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    private void notifyAdLoaded() {
        if (listener != null) {
            listener.onAdCompleted();
        }
    }

    private void notifyShown() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    /**
     * Ends the OM session before releasing the player, then drops the reference, so a second call
     * only clears child views.
     */
    public void release() {
        if (player != null) {
            OMHandler.getInstance().stopSessionFor(player);
            player.release();
            player = null;
        }
        this.removeAllViews();
    }

    @Override
    public void videoBufferEnd() {
        OMHandler.getInstance().signalVideoBufferEndFor(player);
    }

    @Override
    public void videoBufferStart() {
        // Every buffer start reports onAdShown to the listener, so it can fire more than once
        // during a playback.
        notifyShown();
        OMHandler.getInstance().signalVideoBufferStartFor(player);
    }

    @Override
    public void videoClicked() {
        // With a non-empty click URL, the tap is signalled as a CLICK and the URL is opened with
        // the response's click type; otherwise it counts as an accepted invitation. The listener
        // is notified in both cases.
        if (adResponse.getUrlClick() != null && !adResponse.getUrlClick().isEmpty()) {
            OMHandler.getInstance().signalAdUserInteraction(player, InteractionType.CLICK);
            PerfUtils.openUrl(adResponse.getUrlClick(), adResponse.getClicktype(), getContext());
        } else {
            OMHandler.getInstance().signalAdUserInteraction(player, InteractionType.INVITATION_ACCEPTED);
        }

        notifyClicked();
    }

    @Override
    public void videoCompleted() {
        // Completion reaches the listener through onAdLoaded, and OM receives the complete signal
        // afterwards.
        notifyAdFinished();
        OMHandler.getInstance().signalVideoCompleteFor(player);
    }

    @Override
    public void videoError() {
        notifyError("Video failed to load");
    }

    @Override
    public void videoPaused() {
        OMHandler.getInstance().signalVideoPauseFor(player);
    }

    @Override
    public void videoPlay(boolean autoplay) {
        OMHandler.getInstance().signalVideoStartFor(player, player.getMediaDuration(), player.getMediaVolume());
        OMHandler.getInstance().signalPlayerStateChange(player, PlayerState.NORMAL);
    }

    @Override
    public void videoPrepared() {
        // When the response settings ask for autoplay, playback starts here. OM is then told
        // whether the player autoplays, and the listener is notified through onAdCompleted.
        if (adResponse.getVideoSettings().getAutoplay()) {
            player.startPlayback();
        }

        OMHandler.getInstance().signalVideoLoadedFor(player, player.isAutoplay());
        notifyAdLoaded();
    }

    @Override
    public void videoProgress(int position) {
        checkQuartileProgress(position);
    }

    @Override
    public void videoResumed() {
        OMHandler.getInstance().signalVideoResumeFor(player);
    }

    @Override
    public void volumeChange(float volume) {
        OMHandler.getInstance().signalVideoVolumeChangeFor(player, volume);
    }
}
