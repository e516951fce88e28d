/*
 * Wraps one Open Measurement ad session around a single Android view. A constructor only prepares
 * the session context and configuration. That is either an HTML context built from a WebView, or a
 * native context carrying verification scripts for a video, native display or HTML display
 * creative. startAdSession then creates the AdSession, registers the view and builds AdEvents,
 * plus MediaEvents for video. startSession, the impression signals and the media events follow,
 * and finishSession tears it all down. sessionState records progress through the integer constants
 * below, and several calls throw IllegalStateException when made out of that order.
 */
package com.zalnelia.bluestack.sdk.perf.viewability;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.zalnelia.bluestack.util.DebugLog;
import com.iab.omid.library.madvertise.adsession.AdEvents;
import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.adsession.AdSessionConfiguration;
import com.iab.omid.library.madvertise.adsession.AdSessionContext;
import com.iab.omid.library.madvertise.adsession.CreativeType;
import com.iab.omid.library.madvertise.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.madvertise.adsession.ImpressionType;
import com.iab.omid.library.madvertise.adsession.Owner;
import com.iab.omid.library.madvertise.adsession.Partner;
import com.iab.omid.library.madvertise.adsession.VerificationScriptResource;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.MediaEvents;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.iab.omid.library.madvertise.adsession.media.Position;
import com.iab.omid.library.madvertise.adsession.media.VastProperties;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class OmidAdSession {
    /**
     * Compared against the constants below: startAdSession moves it to SESSION_CREATED,
     * startSession to SESSION_STARTED, a successful impression to IMPRESSION_OCCURRED, and
     * finishSession back to SESSION_NO_CREATED.
     */
    private int sessionState;
    private AdSession adSession;
    private AdEvents adEvents;
    private MediaEvents mediaEvents;

    private static final int SESSION_NO_CREATED = -10;
    private static final int SESSION_CREATED = 10;
    private static final int SESSION_STARTED = 20;
    /**
     * Reached only through signalImpressionOccurred; startSession treats it like SESSION_STARTED
     * and refuses to start again.
     */
    private static final int IMPRESSION_OCCURRED = 30;
    private String logTag = "OMStaticAd";

    //information about the partner
    private final Partner partner;

    //Context for VAST and HTML based sessions
    private AdSessionContext adSessionContext;

    //List of verification scripts loaded by the SDK
    private List verificationScripts = new ArrayList();

    //Session configuration
    private AdSessionConfiguration sessionConfiguration;

    /**
     * Selects the VIDEO creative type and gates every media method through assertVideoReady; only
     * the second constructor sets it, so HTML sessions stay non-video.
     */
    private boolean isVideo;

    //the view where the AD is going to be displayed, this will be use to initialize the session.
    private View adView;

    /**
     * adViewToObserve must be a WebView: otherwise the cast in createHtmlSession fails and the
     * exception is swallowed, leaving no context, so startAdSession later throws.
     */
    OmidAdSession(View adViewToObserve, Partner partner, String htmlContent) {
        this.adView = adViewToObserve;
        this.partner = partner;
        createHtmlSession(htmlContent);
    }

    /**
     * The verification script is added first because createNativeSession hands the verification
     * list to the session context at creation time.
     */
    OmidAdSession(View adViewToObserve, Partner partner, boolean isVideo,
                  String omidJsScript, String verificationScriptURL, String vendorKey,
                  String verificationParameters, String customReferenceData, boolean isNativeDisplay) {
        this.adView = adViewToObserve;
        this.partner = partner;
        this.isVideo = isVideo;
        addVerificationScript(verificationScriptURL, vendorKey, verificationParameters);
        // isVideo is passed as the isExternal argument, so a video session gives media events a
        // native owner while native display and HTML display sessions give them none.
        createSessionForType(omidJsScript, isVideo, isNativeDisplay, customReferenceData);
    }

    /**
     * Throws for non-video sessions, and also for video sessions whose MediaEvents do not exist
     * yet, which is the case until startAdSession has run.
     */
    private void assertVideoReady() {
        if (!this.isVideo) {
            throw new IllegalStateException("The ad configured is not a video, make sure you have the right configuration.");
        } else if (mediaEvents == null) {
            throw new IllegalStateException("No video events were created!");
        }
    }

    private void createHtmlSession(String htmlContent) {
        try {
            this.adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) adView,
                    htmlContent,
                    "");
            // HTML display with a viewable impression; the two Owner arguments give both
            // impression and media event ownership to the native layer.
            this.sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.HTML_DISPLAY,
                    ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    Owner.NATIVE,
                    false);

        } catch (Exception e) {
            //Could not create an ad session context do nothing
        }
    }

    /***
     * Method that will check and create a verification script for OM viewability
     */
    private void addVerificationScript(String verificationScriptURL, String vendorKey, String verificationParameters) {
        // A null URL adds nothing, so the native context is then built with an empty verification
        // list.
        if (verificationScriptURL != null) {
            URL url = null;
            try {
                // A malformed URL throws here and the catch below swallows it, so the script is
                // silently dropped.
                url = new URL(verificationScriptURL);
                // Non-empty parameters select the factory that keeps the vendor key with them;
                // otherwise only the URL is kept and the vendor key is ignored.
                if (!TextUtils.isEmpty(verificationParameters)) {
                    VerificationScriptResource verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey,
                            url, verificationParameters);
                    verificationScripts.add(verificationScriptResource);
                } else {
                    //create verification scripts without parameters
                    VerificationScriptResource verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url);
                    verificationScripts.add(verificationScriptResource);
                }
            } catch (Exception e) {
                //no validation script could be created, move on
            }
        }
    }

    /**
     * Builds the context first, then the configuration; an exception in either leaves one or both
     * fields null, and startAdSession rejects that case.
     */
    private void createNativeSession(String htmlContent, boolean isExternal, String customRef, CreativeType creativeType) {
        if (verificationScripts != null) {
            try {
                this.adSessionContext = AdSessionContext.createNativeAdSessionContext(
                        partner, //the OMSDK partner
                        htmlContent, //the omid js
                        verificationScripts, //the list of verification scripts
                        customRef, //custom reference data
                        ""
                );

                //the configuration specifies who owns the media events
                if (isExternal) {
                    // Impression and media events are both owned natively; an AUDIO creative gets
                    // an audible impression, every other type a viewable one.
                    this.sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                            creativeType,
                            creativeType == CreativeType.AUDIO ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE,
                            Owner.NATIVE,
                            Owner.NATIVE,
                            false);
                } else {
                    // Same impression rule, but the media events owner is NONE, so this session
                    // declares that no layer reports media events.
                    this.sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                            creativeType,
                            creativeType == CreativeType.AUDIO ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE,
                            Owner.NATIVE,
                            Owner.NONE,
                            false);
                }

            } catch (Exception e) {
                //Could not create an ad session context do nothing
            }
        }
    }

    /**
     * Video takes precedence over isNativeDisplay, and with neither flag set the session is HTML
     * display.
     */
    private void createSessionForType(String htmlContent, boolean isExternal, boolean isNativeDisplay, String customRef) {
        if (isVideo) {
            //we will create native session here
            createNativeSession(htmlContent, isExternal, customRef, CreativeType.VIDEO);
        } else if (isNativeDisplay) {
            createNativeSession(htmlContent, isExternal, customRef, CreativeType.NATIVE_DISPLAY);
        } else {
            createNativeSession(htmlContent, isExternal, customRef, CreativeType.HTML_DISPLAY);
        }
    }

    void setVolume(float volume) {
        assertVideoReady();
        this.mediaEvents.volumeChange(volume);
    }

    /**
     * Passes duration and volume through unchanged; MediaEvents exists only after startAdSession
     * on a video session.
     */
    void startVideo(float videoLength, float videoVolume) {
        assertVideoReady();
        this.mediaEvents.start(videoLength, videoVolume);
    }

    void onUserInteraction(InteractionType type) {
        assertVideoReady();
        this.mediaEvents.adUserInteraction(type);
    }

    void onPlayerStateChange(PlayerState playerState) {
        assertVideoReady();
        this.mediaEvents.playerStateChange(playerState);
    }

    /**
     * Reports the loaded event with VAST properties for non-skippable media in standalone
     * position; it needs adEvents, so it works only after startAdSession.
     */
    void signalVideoLoaded(boolean autoplay) {
        if (!isVideo) {
            throw new IllegalStateException("Unable to signal video loaded, target is not a video.");
        } else if (adEvents == null) {
            throw new IllegalStateException("Unable to signal Video Loaded, no ad event was created");
        }
        VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(autoplay, Position.STANDALONE);
        adEvents.loaded(vastProperties);
    }

    /***
     * Add the views to be observed so we can send friendly obstruction data
     */
    void addObstructions(View... views) {
        // After finishSession the state is SESSION_NO_CREATED, so the call is rejected here before
        // the by-then null adSession is used.
        if (sessionState == SESSION_NO_CREATED) {
            throw new IllegalStateException("adding obstruction for a session that has not been created");
        }
        // Each non-null view is registered as a friendly obstruction with purpose OTHER and no
        // reason text; null entries are skipped.
        for (View view : views) {
            if (view != null) {
                this.adSession.addFriendlyObstruction(view, FriendlyObstructionPurpose.OTHER, null);
            }
        }

    }

    /***
     * Checks if a view is the ad view or not
     */
    boolean isAdView(View viewToCheck) {
        // adView is set to null by finishSession, so this comparison needs a session that has not
        // been finished.
        return this.adView.equals(viewToCheck);
    }

    /***
     * Initialize the ad session
     */
    void startAdSession() {
        // Repeated calls keep the first session and its event objects.
        if (this.adSession != null) {
            return;
        }
        // finishSession clears adView, so a finished instance cannot be started again and throws
        // here.
        if (this.adView == null) {
            throw new IllegalStateException("Unable to create ad session, the ad view is unavailable.");
        }
        if (adSessionContext != null && sessionConfiguration != null) {
            this.adSession = AdSession.createAdSession(sessionConfiguration, adSessionContext);
            this.adSession.registerAdView(this.adView);

            // AdEvents is created for every session type, MediaEvents only for video; the media
            // methods reach the latter through assertVideoReady.
            this.adEvents = AdEvents.createAdEvents(adSession);

            if (isVideo) {
                this.mediaEvents = MediaEvents.createMediaEvents(adSession);
            }

            sessionState = SESSION_CREATED;
        } else {
            throw new IllegalStateException("Unable to create ad session, session context or session configuration is unavailable");
        }
    }

    /**
     * Sends the loaded event without VAST properties; it does nothing when no session exists and
     * swallows any failure from the library.
     */
    void signalImpression() {
        if (this.adSession != null) {
            if (adEvents == null) {
                throw new IllegalStateException("Unable to signal impression, no ad event was created");
            }
            try {
                adEvents.loaded();
            } catch (Exception e) {
            }
        }
    }

    void signalImpressionOccurred() {
        if (this.adSession != null) {
            // Requires exactly SESSION_STARTED, so a call before startSession, or a second call
            // after a successful impression, throws.
            if (sessionState != SESSION_STARTED) {
                throw new IllegalStateException("Signaling impression on a session that either has not been started or has been stopped.");
            }
            if (adEvents == null) {
                throw new IllegalStateException("Unable to signal impression, no ad event was created");
            }
            try {
                adEvents.impressionOccurred();
                // The state advances only on success; if the library throws, the state stays
                // SESSION_STARTED and the call can be repeated.
                sessionState = IMPRESSION_OCCURRED;
            } catch (Exception e) {
            }
        }
    }

    void startSession() {
        if (this.adSession == null) {
            throw new IllegalStateException("Unable to start session, no session was created.");
        }
        // Only a SESSION_CREATED session gets past these checks; a started session, including one
        // past its impression, is rejected.
        if (sessionState == SESSION_NO_CREATED) {
            throw new IllegalStateException("Start session was called before creating the session.");
        } else if (sessionState == SESSION_STARTED || sessionState == IMPRESSION_OCCURRED) {
            throw new IllegalStateException("Session already started.");
        }
        this.adSession.start();
        sessionState = SESSION_STARTED;
    }

    /**
     * Finishes the library session, then drops the session, context, configuration and view; the
     * state is reset even when no session existed.
     */
    void finishSession() {
        if (adSession != null) {
            adSession.finish();
            DebugLog.d(logTag, "Finish omsdk session.");
            adSession = null;
            sessionConfiguration = null;
            adSessionContext = null;
            adView = null;
        }

        sessionState = SESSION_NO_CREATED;
    }

    /**
     * This method and the ones below pass each playback milestone straight to MediaEvents after
     * the same guard; the order of milestones relative to start is left to the caller.
     */
    void onBufferFinish() {
        assertVideoReady();
        this.mediaEvents.bufferFinish();
    }

    void onBufferStart() {
        assertVideoReady();
        this.mediaEvents.bufferStart();
    }

    void onAdComplete() {
        assertVideoReady();
        this.mediaEvents.complete();
    }

    void onFirstQuartile() {
        assertVideoReady();
        this.mediaEvents.firstQuartile();
    }

    void onMidpoint() {
        assertVideoReady();
        this.mediaEvents.midpoint();
    }

    void onPause() {
        assertVideoReady();
        this.mediaEvents.pause();
    }

    void onResume() {
        assertVideoReady();
        this.mediaEvents.resume();
    }

    void onThirdQuartile() {
        assertVideoReady();
        this.mediaEvents.thirdQuartile();
    }
}
