/*
 * Connects the SDK to the Open Measurement library. activate creates the pixel bridge, starts
 * loading the OM SDK script and activates the library on the main thread. After that, startSession
 * builds one OmidSession per ad view on the main thread, blocking a background caller until it is
 * built, and keeps it in the sessions map. Each session posts its event calls to the main thread
 * and skips any event whose library object was never created. end drops the map entry and finishes
 * the library session. startSession returns null until the posted activation has set omidActive.
 */
package ads.measurement;

import pixel.OmidHelper;
import pixel.OmidScriptSink;

import app.device.MainThreadExecutor;
import app.device.OmidEventType;
import app.device.UrlFetcher;

import verification.AdVerification;
import verification.VerificationEvent;
import verification.VerificationResource;

import app.log.LogListener;

import app.model.AdView;

import app.debug.AppLogger;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.smartadserver1.Omid;
import com.iab.omid.library.smartadserver1.adsession.AdEvents;
import com.iab.omid.library.smartadserver1.adsession.AdSession;
import com.iab.omid.library.smartadserver1.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver1.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver1.adsession.CreativeType;
import com.iab.omid.library.smartadserver1.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.smartadserver1.adsession.ImpressionType;
import com.iab.omid.library.smartadserver1.adsession.Owner;
import com.iab.omid.library.smartadserver1.adsession.Partner;
import com.iab.omid.library.smartadserver1.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver1.adsession.media.InteractionType;
import com.iab.omid.library.smartadserver1.adsession.media.MediaEvents;
import com.iab.omid.library.smartadserver1.adsession.media.PlayerState;
import com.iab.omid.library.smartadserver1.adsession.media.Position;
import com.iab.omid.library.smartadserver1.adsession.media.VastProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class make the bridge between the library providing the Omid service and the whole SDK.
 */
public class OmidMeasurementAdapter extends MeasurementAdapter {
    /**
     * Read by MeasurementAdapter.getInstance just before this class is instantiated by reflection.
     */
    public static final int LOAD_CHECK = 0;
    private static final String TAG = "b";

    /**
     * Holds one session per ad view, keyed by the view's equals and hashCode. startSession adds
     * entries, OmidSession.end removes them, and getSession reads them.
     */
    HashMap<View, OmidSession> sessions;
    /**
     * Assigned inside activate's posted runnable and passed to every new OmidSession; it is null
     * until that runnable has run.
     */
    private Partner partner = null;
    /**
     * Set from Omid.isActive() once the library has been activated on the main thread;
     * startSession refuses to build sessions while this is false.
     */
    private boolean omidActive = false;
    /**
     * Script text shared by all instances. It stays null until a fetch succeeds, so every
     * loadScript call fetches again until then.
     */
    private static String omidScript = null;
    /**
     * Created in activate; notifyNotExecuted sends no pixels while it is still null.
     */
    private OmidScriptSink bridge;

    public OmidMeasurementAdapter() {
        sessions = new HashMap<>();
    }

    /**
     * Called when building native session contexts. When loadScript runs on the main thread it
     * returns the cached value right away, so this can be null if the first fetch has not
     * finished.
     */
    static String getScript() {
        return loadScript();
    }

    static String getTag() {
        return TAG;
    }


    /**
     * Returns the value it stored so the fetch runnable can assign and cache in one call.
     */
    static String setScript(String script) {
        omidScript = script;
        return omidScript;
    }


    /**
     * iterate over all verification entries to notify verification not executed on client side
     */
    private void notifyNotExecuted(AdVerification verification) {
        // Only events named VERIFICATION_NOT_EXECUTED fire a pixel, one per matching event; events
        // with any other name are skipped.
        for (VerificationEvent event : verification.getEvents()) {
            if (bridge != null && event.getEventName().equals(OmidEventType.VERIFICATION_NOT_EXECUTED.toString())) {
                // replace the reason macro by 2
                String urlReason = event.getTrackingUrl().replace("%5BREASON%5D", "2");
                // notify client side verification not executed
                bridge.callPixel(urlReason, true);
            }
        }
    }

    /**
     * Does nothing once a script is cached. Otherwise it fetches the script synchronously off the
     * main thread, or on a new background thread when called from the main thread. In that case it
     * returns the old value, which is null on the first call.
     */
    private static String loadScript() {
        if (omidScript == null) {
            Runnable runnable;
            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The system property callara.omsdk.url overrides the built-in script
                        // address. A malformed URL leaves omidScript null, so the next call tries
                        // again.
                        setScript(UrlFetcher.fetch(new URL(System.getProperty("callara.omsdk.url", "https://static.example/sdk/omsdk/1.4.12/omsdk-v1.min.js"))));
                    } catch (MalformedURLException ignored) {
                    }
                }
            };

            // Fetching in a separate thread keeps network I/O off the main thread; the result
            // becomes visible only through later calls.
            if (isMainThread()) {
                (new Thread(runnable)).start();
            } else {
                runnable.run();
            }
        }
        return omidScript;
    }

    /**
     * A thread without a Looper gets null from myLooper, so it counts as not main.
     */
    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Retrieve an OMID session corresponding to an adView.
     * May return `null` if no session has been initialized or if OMID is not available
     *
     * @param adView The adView to check
     * @return a Session if it exists, null otherwise
     */
    @Override
    public MeasurementSession getSession(View adView) {
        // Returns null for a view that never had a session, for a session whose construction
        // failed, and after end has removed the entry.
        return sessions.get(adView);
    }

    /**
     * activate the OMID service
     *
     * @param context context
     */
    @Override
    public void activate(final Context context, final String sdkVersion, final String partnerId) {
        // Created synchronously, before the activation is posted, so sessions built afterwards can
        // report verifications that were not executed.
        bridge = OmidHelper.create(context);

        // Starts the script fetch early so native sessions are more likely to find it cached.
        loadScript();
        // activation runs on the main thread
        MainThreadExecutor.get().post(new Runnable() {
            @Override
            public void run() {
                // omidActive is set before the partner is created, so if createPartner throws,
                // sessions can still be started with a null partner.
                try {
                    Omid.activate(context);
                    omidActive = Omid.isActive();
                    updateActivity();
                    partner = Partner.createPartner(partnerId, sdkVersion);
                } catch (IllegalArgumentException e) {
                    AppLogger.getInstance().log(TAG, "Can not activate Open Measurement SDK : " + e.getMessage());
                }
            }
        });
    }

    /**
     * start the OMID session for an ad entry
     *
     * @param adView       ad view
     * @param verifications list of verification
     * @param isVideo      is a video ad
     * @param isLoaded     ad loaded state
     * @param logListener logListener
     * @return the OMID session
     */
    @Override
    public MeasurementSession startSession(final View adView, final List<AdVerification> verifications, final boolean isVideo, final boolean isLoaded, final LogListener logListener) {
        // A call made right after activate, before its posted runnable has run, lands here and
        // returns null.
        if (!omidActive) {
            return null;
        }
        // An existing session for this view is returned unchanged; the verifications and flags of
        // this call are then ignored.
        if (getSession(adView) == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AdVerification selectedVerification = null;
                    if (verifications != null && verifications.size() > 0) {
                        // Math.random() is below 1, so the index stays in range. For example, 3
                        // verifications and 0.7 give 2.1, which truncates to index 2. The chosen
                        // entry is used only for the log callbacks.
                        int selectedIndex = (int) (Math.random() * verifications.size());
                        selectedVerification = verifications.get(selectedIndex);
                    }
                    try {
                        // Library errors surface here as IllegalArgumentException; no map entry is
                        // made then, so startSession returns null.
                        OmidSession adSession = new OmidSession(partner, adView, verifications, isVideo, isLoaded);
                        sessions.put(adView, adSession);
                        AppLogger.getInstance().log(getTag(), "Start session for Open Measurement SDK");
                        if (logListener != null && selectedVerification != null && !selectedVerification.getResources().isEmpty()) {
                            // The message is logged only when the selected verification has at
                            // least one resource.
                            logListener.onMessage(selectedVerification.getVendorKey(), selectedVerification.getResources().get(0).getUrl(), AdView.AdViewType.NATIVE);
                        }
                    } catch (IllegalArgumentException e) {
                        AppLogger.getInstance().log(TAG, "Can not start session for Open Measurement SDK : " + e.getMessage());
                        if (logListener != null) {
                            // The reported view type follows the view class. The success path
                            // above always reports NATIVE.
                            AdView.AdViewType adViewType;
                            if (adView instanceof WebView) {
                                adViewType = AdView.AdViewType.WEBVIEW;
                            } else {
                                adViewType = AdView.AdViewType.NATIVE;
                            }
                            if (selectedVerification != null) {
                                // A selected verification with no resources is reported with a
                                // null URL.
                                logListener.onError(e, selectedVerification.getVendorKey(), selectedVerification.getResources().isEmpty() ? null : selectedVerification.getResources().get(0).getUrl(), adViewType);
                            } else {
                                logListener.onError(e, null, null, adViewType);
                            }
                        }
                    }
                    // Wakes a background caller blocked in runnable.wait(). It runs after both
                    // success and a caught failure.
                    synchronized (this) {
                        notify();
                    }
                }
            };

            // On the main thread the session is built inline. Otherwise the caller holds the
            // runnable's monitor while posting, so the runnable's notify cannot run until wait has
            // released that monitor.
            if (isMainThread()) {
                runnable.run();
            } else {
                synchronized (runnable) {
                    MainThreadExecutor.get().post(runnable);
                    try {
                        // If interrupted, the caller stops waiting and returns whatever the map
                        // holds, which may still be null.
                        runnable.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return getSession(adView);
    }

    /**
     * business class for OMID support.
     */
    private class OmidSession implements MeasurementSession {
        /**
         * Used by end to remove this session from the outer sessions map.
         */
        View adView;
        AdSession adSession;
        AdEvents adEvents;
        /**
         * Created only for VIDEO creatives; on other sessions it stays null and every media event
         * method does nothing.
         */
        MediaEvents mediaEvents;
        AdSessionConfiguration sessionConfig;
        AdSessionContext sessionContext;
        /**
         * Collects one script resource per usable JAVASCRIPT verification resource; only native
         * session contexts receive this list.
         */
        List<VerificationScriptResource> resources = new ArrayList<>();

        public OmidSession(Partner partner, View adView, List<AdVerification> verifications, boolean isNativeAd, boolean isLoaded) throws IllegalArgumentException {
            this.adView = adView;
            if (verifications != null && verifications.size() > 0) {
                for (AdVerification verification : verifications) {
                    String vendorKey = verification.getVendorKey();
                    String params = verification.getVerificationParameters();
                    List<VerificationResource> vResources = verification.getResources();
                    boolean resourceNotExecuted = false;
                    boolean jsResourceFound = false;
                    for (VerificationResource resource : vResources) {
                        if (resource.getType() == VerificationResource.Type.JAVASCRIPT) {
                            try {
                                VerificationScriptResource sResource;
                                // Parameters are attached only when both the vendor key and the
                                // parameter string are non-null and non-empty; otherwise the
                                // script is registered by URL alone.
                                if (vendorKey != null && vendorKey.length() != 0 && params != null && params.length() != 0) {
                                    sResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, new URL(resource.getUrl()), params);
                                } else {
                                    sResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(resource.getUrl()));
                                }
                                resources.add(sResource);
                                jsResourceFound = true;
                            } catch (MalformedURLException ignored) {
                            }
                        } else {
                            // Any non-JavaScript resource marks the verification as having
                            // something that cannot be run here.
                            resourceNotExecuted = true;
                        }
                    }
                    // Reports only when no JavaScript resource was accepted and at least one
                    // non-JavaScript resource exists. For example, one malformed JavaScript URL
                    // plus one other resource triggers the report, while a verification whose only
                    // resource is a malformed JavaScript URL does not.
                    if (jsResourceFound == false && resourceNotExecuted) {
                        notifyNotExecuted(verification);
                    }
                }
            }

            CreativeType creativeType;
            ImpressionType impressionType;
            Owner videoEventOwner;
            // A loaded ad counts its impression as LOADED; otherwise as BEGIN_TO_RENDER.
            if (isLoaded) {
                impressionType = ImpressionType.LOADED;
            } else {
                impressionType = ImpressionType.BEGIN_TO_RENDER;
            }
            // startSession passes its isVideo flag into this parameter, which selects both the
            // video event owner and, for non-WebView views, a VIDEO creative.
            if (isNativeAd) {
                videoEventOwner = Owner.NATIVE;
            } else {
                videoEventOwner = Owner.NONE;
            }
            // WebView ads get an HTML context without the collected verification resources or the
            // script; any other view gets a native context that carries both.
            if (adView instanceof WebView) {
                creativeType = CreativeType.HTML_DISPLAY;
                sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) adView, null, "");
            } else {
                if (isNativeAd) {
                    creativeType = CreativeType.VIDEO;
                } else {
                    creativeType = CreativeType.NATIVE_DISPLAY;
                }

                // native sessions are given the loaded OM SDK script
                sessionContext = AdSessionContext.createNativeAdSessionContext(partner, getScript(), resources, null, "");
            }
            // The impression owner is always NATIVE; only the video event owner varies with the
            // flag.
            sessionConfig = AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, Owner.NATIVE, videoEventOwner, false);
            adSession = AdSession.createAdSession(sessionConfig, sessionContext);
            adEvents = AdEvents.createAdEvents(adSession);
            // Any non-VIDEO creative leaves mediaEvents null.
            if (creativeType == CreativeType.VIDEO) {
                mediaEvents = MediaEvents.createMediaEvents(adSession);
            }
            // The view is registered before start is called, and both happen inside the
            // constructor on the main thread.
            adSession.registerAdView(adView);
            adSession.start();
        }

        /**
         * Like the other media events, the skip is posted to the main thread. It is ignored on
         * non-video sessions, and an IllegalStateException from the library is only printed.
         */
        @Override
        public void skip() {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.skipped();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Logs on success; an argument or state error from the library is logged rather than
         * thrown.
         */
        @Override
        public void impression() {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adEvents != null) {
                            adEvents.impressionOccurred();
                            AppLogger.getInstance().log(getTag(), "trigger impression for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        AppLogger.getInstance().log(getTag(), "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void pause() {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void thirdQuartile() {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.thirdQuartile();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void resume() {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.resume();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void firstQuartile() {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.firstQuartile();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Nothing is reported unless the duration is positive, so a duration of 0 sends no start
         * event.
         */
        @Override
        public void start(final float duration, final float volume) {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null && duration > 0) {
                            mediaEvents.start(duration, volume);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Removes the map entry at once, so a later startSession for the same view builds a new
         * session. The finish runs later on the main thread and then clears adSession. The method
         * shares its monitor with the obstruction block in addFriendlyObstruction.
         */
        @Override
        public synchronized void end() {
            sessions.remove(adView);
            if (adSession != null) {
                MainThreadExecutor.get().post(new Runnable() {
                    @Override
                    public void run() {
                        adSession.finish();
                        // drop the finished session
                        adSession = null;
                    }
                });
            }

            // Blocks the calling thread for 100 ms after posting the finish; if called on the main
            // thread, this also delays the posted finish.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports a load without VAST properties; loadVideo is the variant that carries skip and
         * autoplay details.
         */
        @Override
        public void onAdLoaded() {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adEvents != null) {
                            adEvents.loaded();
                            AppLogger.getInstance().log(getTag(), "trigger onAdLoaded for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        AppLogger.getInstance().log(getTag(), "Can not notify Open Measurement SDK of ad loaded event: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onVideoComplete() {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.complete();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void addFriendlyObstruction(final View friendlyObstruction, final ObstructionReason obstructionReason) {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    // Takes the same monitor as end. Once the posted finish has cleared adSession,
                    // later obstructions are skipped.
                    synchronized (OmidSession.this) {
                        // Converts by constant name. This runs before the try, so an
                        // ObstructionReason name with no FriendlyObstructionPurpose match is not
                        // caught here.
                        FriendlyObstructionPurpose purpose = FriendlyObstructionPurpose.valueOf(obstructionReason.toString());
                        try {
                            if (adSession != null) {
                                adSession.addFriendlyObstruction(friendlyObstruction, purpose, null);
                            }
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            AppLogger.getInstance().log(getTag(), "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());

                        }
                    }
                }
            });
        }

        @Override
        public void recordClick() {
            // Checked before posting to avoid queuing work for non-video sessions, and checked
            // again inside the runnable.
            if (mediaEvents != null) {
                MainThreadExecutor.get().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaEvents != null) {
                                mediaEvents.adUserInteraction(InteractionType.CLICK);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void setFullscreen(final boolean fullscreen) {
            if (mediaEvents != null) {
                MainThreadExecutor.get().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaEvents != null) {
                                // true reports FULLSCREEN and false reports NORMAL.
                                mediaEvents.playerStateChange(fullscreen ? PlayerState.FULLSCREEN : PlayerState.NORMAL);
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void loadVideo(final float skipOffset, final boolean autoPlay) {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adEvents != null) {
                            // A non-negative offset marks the media as skippable at that offset,
                            // so 5 gives skippable at 5. A negative offset such as -1 gives
                            // non-skippable media.
                            VastProperties vastProperties = skipOffset >= 0 ?
                                    VastProperties.createVastPropertiesForSkippableMedia(skipOffset, autoPlay, Position.STANDALONE) :
                                    VastProperties.createVastPropertiesForNonSkippableMedia(autoPlay, Position.STANDALONE);
                            adEvents.loaded(vastProperties);
                            AppLogger.getInstance().log(getTag(), "trigger onVideoAdLoaded for Open Measurement SDK");
                        }
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        AppLogger.getInstance().log(getTag(), "Can not notify Open Measurement SDK of video ad loaded event: " + e.getMessage());
                    }

                }
            });
        }

        @Override
        public void midpoint() {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.midpoint();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void volumeChange(final float currentVolume) {
            MainThreadExecutor.get().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaEvents != null) {
                            mediaEvents.volumeChange(currentVolume);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Called after activation on the main thread to record activity with the library.
     */
    public void updateActivity() {
        Omid.updateLastActivity();
    }
}
