package com.zalnelia.bluestack.sdk.perf.viewability;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalnelia.bluestack.AdsFactory;
import com.zalnelia.bluestack.renderer.om.OmidSession;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.util.DebugLog;
import com.iab.omid.library.madvertise.Omid;
import com.iab.omid.library.madvertise.ScriptInjector;
import com.iab.omid.library.madvertise.adsession.Partner;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to handle way to make the Open measurement, to do that its uses some functions described on the OM documentations
 */

public class OMHandler implements OmidSession {
    /**
     * Log lines from this class appear under the AdsFactory tag.
     */
    private static final String TAG = AdsFactory.class.getSimpleName();
    private static OMHandler sOMHandler;

    /**
     * Set by init once OM is activated. Every entry point checks it.
     */
    private boolean mIsInitialized;
    /**
     * Set by any initialization call that gets past its scripts check. Signals need this and
     * mIsInitialized.
     */
    private boolean mScripts = false;
    /**
     * Each entry covers one view tree. Callers check hasTarget before adding, so a view already
     * covered by a session never gets a second one.
     */
    private List<OmidAdSession> mStaticAds;
    // a class Partner to create by Open measurement SDK.
    private Partner mPartner;

    /**
     * Only getInstance creates the instance.
     */
    private OMHandler() {
        mStaticAds = new ArrayList<>();
    }

    /**
     * This function is used to insert the verification script before the closing body tag of the ad HTML,
     * or to append it at the end when there is no closing body tag.
     * @param adHtmlResponse a source of webView
     * @param omVerificationScriptURL a url for that is referencing to any script
     * @return source code with the script tag for the script URL added
     */

    private String checkAndAppend(String adHtmlResponse, String omVerificationScriptURL) {
        String responseHtml;
        // Only the first lowercase "</body>" is matched. With an uppercase tag or no tag, the
        // script tag is appended after the whole document.
        if (adHtmlResponse.contains("</body>")) {
            int index = adHtmlResponse.indexOf("</body>");
            StringBuilder stringBuilder = new StringBuilder(adHtmlResponse);
            stringBuilder.insert(index, "<script type=\"text/JavaScript\" src=\"" + omVerificationScriptURL + "\"></script>");
            responseHtml = stringBuilder.toString();
        } else {
            responseHtml = adHtmlResponse + "<script type=\"text/JavaScript\" src=\"" + omVerificationScriptURL + "\"></script>";
        }
        return responseHtml;
    }

    /**
     * Singleton creation, the unique instance is created lazily on first use.
     * @return return the existence version of {sOMHandler}.
     */

    public static OMHandler getInstance() {
        if (sOMHandler == null) {
            sOMHandler = new OMHandler();
        }
        return sOMHandler;
    }

    /**
     * This function is used to check whether the session tracks the target view or one of its descendants
     * @param sharing the session to check
     * @param target a view that is searched recursively
     * @return return true if the session tracks the target or one of its child views
     */

    private boolean hasTarget(OmidAdSession sharing, View target) {
        // delegate this to the sharing object
        if (sharing.isAdView(target)) {
            return true;
        }
        // if we have a container then search recursively
        if (target instanceof ViewGroup) {
            // Depth-first search that stops at the first match. The whole subtree may be walked
            // for every session on every signal.
            for (int i = 0; i < ((ViewGroup) target).getChildCount(); i++) {
                if (hasTarget(sharing, ((ViewGroup) target).getChildAt(i))) {
                    return true;
                }
            }
        }
        // not present!
        return false;
    }

    /**
     * a function used to resolve the issue of if the service(OM) is not initialized
     * @return return true if states of {mIsInitialized != true}.
     */

    private boolean notInitialized() {
        return !mIsInitialized;
    }

    /**
     * a function used to check if the service(OM) is initialized and scripts have been provided
     * @return return true if any or both of following thing have some negative results.
     */

    private boolean notReady() {
        // True unless OM is active and at least one initialization call has accepted scripts.
        return !mScripts || notInitialized();
    }

    /**
     * A function that add the specified friendly obstructions to the session.
     *
     * @param adView              the {@link View} of the ad in question.
     * @param obstructionListener the friendly obstruction views to be added to the {@link OmidAdSession}
     */

    public void addObstructionsFor(View adView, View... obstructionListener) {
        if (notReady()) {
            return;
        }
        // Only the first session covering adView or one of its descendants is used. The break
        // below ends the search even when the OM call threw.
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            // OM exceptions are swallowed here and in every signal method below, so one failing
            // call never reaches the caller.
            try {
                session.addObstructions(obstructionListener);
            } catch (Exception t) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * Creates the OM session of the ad in question.
     *
     * @param adView   the view of the ad in question
     */

    @Override
    public void createSession(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.startAdSession();
            } catch (Exception t) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A function used to initialize the OM service with a valid partner.
     *
     * @param context       an object of context
     * @param isDebugBuild  a boolean that can be true if it is build in debug mode
     */

    public void init(Context context, boolean isDebugBuild) {
        // check if the OM library is really there
        if ((!PerfUtils.isClass("com.iab.omid.library.madvertise.Omid")) || isDebugBuild) {
            return;
        }
        try {
            // When OM is already active, neither the flag nor the partner is touched.
            if (!Omid.isActive()) {
                mIsInitialized = true;
                Omid.activate(context);
                try {
                    mPartner = Partner.createPartner("ExamplePartner", "6.1.0");
                } catch (Exception t) {
                    // Without a partner, OM is treated as unavailable by every entry point.
                    mIsInitialized = false;
                }
            }
        } catch (Exception t) {
            // errors of the OM SDK are ignored
        }
    }
    /**
     * Used to initialize OM sdk. This functon should be called as soon as possible.
     * @param containerView to create a single sharing session for associated creative
     * @param customData anything we want to declare as custom data
     */

    @Override
    public void initialization(View containerView, String customData) {
        // Marks scripts as provided without any check, so signals can flow as soon as init has
        // also succeeded.
        mScripts = true;
        for (OmidAdSession session : mStaticAds) {
            // A container already covered by a session, directly or through a descendant, is not
            // added again.
            if (hasTarget(session, containerView)) {
                return;
            }
        }
        DebugLog.d(TAG, "initialize OM - OK");
        mStaticAds.add(new OmidAdSession(containerView, mPartner, customData));
    }

    /**
     * initializes the WebView creatives with js script
     * @param adView   A {@link View} which represents the WebView of the creative
     * @param htmlStr,   the HTML of the ad response
     * @param omidScripts  Source code of the OM script to be injected
     * @param omVerificationScriptURL,  URL of the verification script
     * @param vendorsKey,  the vendor key of the verification provider
     * @return the HTML with the OM scripts injected
     */
    public String initializeWithAdResponseFor(WebView adView,
                                              String htmlStr, String omidScripts,
                                              String omVerificationScriptURL, String vendorsKey) {
        // Checks run in this order: OM inactive, then empty scripts, then empty URL. Each early
        // exit returns the HTML unchanged.
        if (notInitialized()) {
            DebugLog.e(TAG, "initialize OM - not Initialized");
            return htmlStr;
        }

        if (TextUtils.isEmpty(omidScripts)) {
            DebugLog.e(TAG, "initialize OM - Scripts is Empty");
            return htmlStr;
        }

        // Raised before the URL check, so an empty URL still enables signals for sessions that
        // were already registered.
        mScripts = true;

        if (TextUtils.isEmpty(omVerificationScriptURL)) {
            DebugLog.e(TAG, "initialize OM - omVerificationScriptURL is Empty");
            return htmlStr;
        }

        // A view that already has a session gets the OM script injected again. It gets no
        // verification tag and no new session.
        for (OmidAdSession session : mStaticAds) {
            if (hasTarget(session, adView)) {
                return ScriptInjector.injectScriptContentIntoHtml(omidScripts, htmlStr);
            }
        }

        // The session is registered before the HTML is returned. The verification tag goes in
        // first, and the OM script is then injected into that result.
        mStaticAds.add(new OmidAdSession(adView, mPartner, vendorsKey));
        String html = checkAndAppend(htmlStr, omVerificationScriptURL);
        DebugLog.d(TAG, "initialize OM - OK");
        return ScriptInjector.injectScriptContentIntoHtml(omidScripts, html);
    }


    /**
     * initializes the creatives that have no HTML ad response
     * @param adView   A {@link View} which represents the creative
     * @param isYoutube a bool value. If the creative is from Youtube
     * @param omidScripts  Source code of the OM script
     * @param omVerificationScriptURL,  URL of the verification script
     * @param vendorsKey,  the vendor key of the verification provider
     * @param creativeType,  Creative type of the ad
     * @param customData,  Any custom value
     * @param isNative,  Native or Non-native
     */

    public void initializeWithoutAdResponseFor(View adView, boolean isYoutube, String omidScripts,
                                               String omVerificationScriptURL, String vendorsKey,
                                               String creativeType, String customData, boolean isNative) {
        // Returns without logging, unlike the other early exits.
        if (notInitialized()) {
            return;
        }
        if (TextUtils.isEmpty(omidScripts)) {
            DebugLog.e(TAG, "initialize OM - Scripts is Empty");
            return;
        }
        // Set even if the vendor key or URL check below then rejects the call.
        mScripts = true;
        // A vendor key is required here but not on the WebView path.
        if (TextUtils.isEmpty(vendorsKey)) {
            DebugLog.e(TAG, "initialize OM - Vendor Key is Empty");
            return;
        }
        if (TextUtils.isEmpty(omVerificationScriptURL)) {
            DebugLog.e(TAG, "initialize OM - omVerificationScriptURL is Empty");
            return;
        }
        // A view already covered by a session is left as is, keeping its original parameters.
        for (OmidAdSession session : mStaticAds) {
            if (hasTarget(session, adView)) {
                return;
            }
        }
        DebugLog.d(TAG, "initialize OM - OK");
        mStaticAds.add(new OmidAdSession(adView, mPartner, isYoutube, omidScripts, omVerificationScriptURL, vendorsKey, creativeType, customData, isNative));
    }

    /**
     * Signals that the ad has been loaded
     *
     * @param adView   the view of the ad in question
     */

    @Override
    public void signalAdLoaded(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                // Uses the same first-match lookup as the other signals.
                session.signalImpression();
            } catch (Exception t) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }
    /**
     * Signals a user interaction with the ad
     *
     * @param adView    the view of the ad in question
    */
    public void signalAdUserInteraction(View adView, InteractionType interactionType) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onUserInteraction(interactionType);
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }
    /**
     * Signals that an impression occurred for the ad
     *
     * @param adView    the view of the ad in question
     */
    @Override
    public void signalImpressionFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.signalImpressionOccurred();
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating a change of the player state.
     */
    public void signalPlayerStateChange(View adView, PlayerState playerState) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onPlayerStateChange(playerState);
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video Buffering end.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoBufferEndFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onBufferFinish();
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video Buffering start.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoBufferStartFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onBufferStart();
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating the video has completed playback.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoCompleteFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onAdComplete();
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating playback is a one-forth through the video.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoFirstQuartileFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onFirstQuartile();
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating the video is loaded and ready to play.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoLoadedFor(View adView, boolean isLoaded) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.signalVideoLoaded(isLoaded);
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating playback is a two-forth through the video.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoMidPointFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onMidpoint();
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating the video has been paused.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoPauseFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onPause();
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating the video has been resumed from a paused or buffering state.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoResumeFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onResume();
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating playback has initiated.
     *
     * @param adView    the view of the ad in question
     * @param duration  the duration of the asset
     * @param volume    the volume in which the asset will play
     */

    public void signalVideoStartFor(View adView, float duration, float volume) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.startVideo(duration, volume);
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating playback is a three-forth through the video.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoThirdQuartileFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.onThirdQuartile();
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * A Video event indicating ad video volume is changed.
     *
     * @param adView    the view of the ad in question
     */

    public void signalVideoVolumeChangeFor(View adView, float volume) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.setVolume(volume);
            } catch (Exception throwable) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * Starts the session of the ad in question
     *
     * @param adView    the view of the ad in question
     */

    @Override
    public void startSessionFor(View adView) {
        if (notReady()) {
            return;
        }
        for (OmidAdSession session : mStaticAds) {
            if (!hasTarget(session, adView)) {
                continue;
            }
            try {
                session.startSession();
            } catch (Exception t) {
                // errors of the OM SDK are ignored
            }
            break;
        }
    }

    /**
     * Finishes and removes every session of the ad in question
     *
     * @param adView    the view of the ad in question
     */

    @Override
    public void stopSessionFor(View adView) {
        if (notReady()) {
            return;
        }
        // Walks backwards so that remove(i) does not skip the element after it. Unlike the signal
        // methods, this finishes every session that covers adView.
        for (int i = mStaticAds.size() - 1; i >= 0; i--) {
            if (!hasTarget(mStaticAds.get(i), adView)) {
                continue;
            }
            mStaticAds.get(i).finishSession();
            mStaticAds.remove(i);
        }
    }
}
