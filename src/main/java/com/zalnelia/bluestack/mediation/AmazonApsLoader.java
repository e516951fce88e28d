/*
 * Requests one Amazon APS bid, banner or interstitial, and reports it once to an
 * AmazonBidListener. The constructor reads the app key, slot and timeout from the server
 * parameters, registers the SDK when consent and an app key allow, and prepares a main-looper
 * timer. A load call re-checks consent, arms the timer, then issues the request. The SDK callback,
 * the timer and early errors all go through fail or succeed, where the pending flag lets only the
 * first outcome through. After that outcome the timer, handler and listener are cleared and
 * pending is never set back, so later loads report nothing.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.Server;
import com.zalnelia.bluestack.util.StackHB;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.iab.omid.library.madvertise.Omid;

import tcfparser.TcfConsentParser;
import tcf.TcfConsent;

public class AmazonApsLoader {
    private static final String TAG = "l";
    private final Context context;
    private final boolean tracking;
    private final String adUnitId;
    /**
     * True until the first outcome; guards fail and succeed so the listener and tracker see
     * exactly one result.
     */
    private boolean pending = true;
    private String appKey;
    private String slotUuid;
    private String slotSize;
    /**
     * Default bid timeout in milliseconds, used when the server gives no valid "timeoutms" value.
     */
    private long timeoutMs = 1100L;
    private AmazonBidListener listener;
    private StackHB stackTracker;
    private Handler handler;
    private Runnable timeoutRunnable;
    private long startTime;

    public AmazonApsLoader(Server server, Context context, AmazonBidListener listener, String adUnitId, boolean tracking) {
        this.listener = listener;
        this.context = context;
        this.adUnitId = adUnitId;
        this.startTime = System.currentTimeMillis();
        this.tracking = tracking;
        readParams(server);
    }

    public void loadBanner(Preference preference) {
        // Restarts the clock so the logged duration covers this request, not the time since
        // construction.
        startTime = System.currentTimeMillis();
        // If the constructor already failed because the server was null, this fail call returns at
        // once since pending is false.
        if (!canLoad()) {
            fail(null,"Banner AdUnit NULL");
            return;
        }
        // Armed before the request, so a request that never calls back still ends as a "Time Out"
        // failure.
        scheduleTimeout();

        setGeoLocation(preference);
        requestBanner();
    }

    public void loadInterstitial(Preference preference) {
        startTime = System.currentTimeMillis();
        if (!canLoad()) {
            fail(null, "Interstitial AdUnit NULL");
            return;
        }
        scheduleTimeout();

        setGeoLocation(preference);
        requestInterstitial();
    }

    public void enableLogging(boolean enable) {
        AdRegistration.enableLogging(enable);
    }

    private void scheduleTimeout() {
        if (handler != null) {
            handler.postDelayed(timeoutRunnable, timeoutMs);
        }
    }

    private void addOmidAttributes() {
        AdRegistration.addCustomAttribute("omidPartnerName", "Madvertise");
        if (Omid.getVersion() != null) {
            AdRegistration.addCustomAttribute("omidPartnerVersion", Omid.getVersion());
        }
    }

    private void fail(AdError adError, String reason) {
        if (!pending) {
            return;
        }
        // Cleared before any side effect, so a later timer tick or late SDK callback cannot report
        // a second time.
        pending = false;
        cancelTimeout();
        trackFailure(reason);
        failListener(adError);
    }

    private void succeed(DTBAdResponse adResponse) {
        if (!pending) {
            return;
        }
        pending = false;
        cancelTimeout();
        trackLoad();
        loadListener(adResponse);
    }

    /**
     * The listener is dropped after one call, which releases it and blocks repeat notifications.
     */
    private void failListener(AdError adError) {
        if (listener != null) {
            listener.failAmazon(adError, this.adUnitId, stackTracker);
        }

        listener = null;
    }

    private void loadListener(DTBAdResponse adResponse) {
        if (listener != null) {
            if (adResponse != null) {
                listener.loadAmazon(adResponse, this.adUnitId, stackTracker);
            } else {
                listener.failAmazon(null, this.adUnitId, stackTracker);
            }
        }

        listener = null;
    }

    /**
     * Nulling the handler also turns any later scheduleTimeout into a no-op.
     */
    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler = null;
            timeoutRunnable = null;
        }
    }

    /**
     * Only the "Time Out" reason ends the tracker with "3"; every other failure reason ends it
     * with "2", and trackLoad uses "1".
     */
    private void trackFailure(String reason) {
        DebugLog.d(TAG, "Amazon Fail - End Task In " + (System.currentTimeMillis() - startTime));
        if (tracking) {
            if ("Time Out".equals(reason)) {
                if (stackTracker != null) {
                    stackTracker.onEnd("3");
                }
            } else {
                if (stackTracker != null) {
                    stackTracker.onEnd("2");
                }
            }
        }
    }

    /**
     * Both callbacks feed the shared fail/succeed path; a null success response counts as a
     * failure.
     */
    private DTBAdCallback createCallback() {
        return new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                DebugLog.e(TAG, "Amazon Aps Bid Ad failed. code: " + adError.getCode() + ", message: " + adError.getMessage());
                fail(adError, "Failed To Load");
            }

            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                if (adResponse != null) {
                    DebugLog.d(TAG, "Amazon Aps Bid Ad Did Load: " + adResponse);
                    succeed(adResponse);
                } else {
                    fail(null, "Failed To Load");
                }
            }
        };
    }

    /**
     * slotSize must be "WxH"; for example, "320x50" gives width 320 and height 50, with spaces
     * around the numbers trimmed. A missing value, one without "x", or one with non-numeric parts
     * is reported as a failure.
     */
    private void requestBanner() {
        DTBAdSize[] adSize = new DTBAdSize[1];

        DTBAdRequest adLoader = new DTBAdRequest();
        try {
            String[] splitSize = slotSize.split("x");
            adSize[0] = new DTBAdSize(Integer.parseInt(splitSize[0].trim()),
                    Integer.parseInt(splitSize[1].trim()), slotUuid);
        } catch (RuntimeException e) {
            // A bad size fails right away, and fail also cancels the timer armed in loadBanner.
            fail(null, "Failed To Load");
            return;
        }
        adLoader.setSizes(adSize);
        adLoader.loadAd(createCallback());
    }

    /**
     * Geolocation is turned on only when the caller passes a preference that holds a location.
     */
    private void setGeoLocation(Preference preference) {
        boolean geoLocation = preference != null && preference.getLocation() != null;
        AdRegistration.useGeoLocation(geoLocation);
    }

    private void requestInterstitial() {
        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(new DTBAdSize.DTBInterstitialAdSize(slotUuid));
        request.loadAd(createCallback());
    }

    /**
     * Missing parameters leave the fields null, and a null appKey makes canLoad false, so loads
     * fail instead of sending a request.
     */
    private void readParams(Server server) {
        if (server != null) {
            appKey = server.getParameter().get("appKey");
            slotUuid = server.getParameter().get("SlotUUID");
            slotSize = server.getParameter().get("SlotSize");
            initialize(server);
        } else {
            fail(null,"AdUnit Id NULL");
        }
    }

    private void initialize(Server server) {
        readTimeout(server);

        // SDK registration and the OMID attributes happen only when consent and an app key are
        // both present.
        if (canLoad()) {
            AdRegistration.getInstance(appKey, context);
            addOmidAttributes();
        }
    }

    /**
     * A non-numeric value such as "abc" falls back to 1100 ms, while "2000" gives 2000 ms. The
     * tracker records this timeout when it starts.
     */
    private void readTimeout(Server server) {
        try {
            String timeout = server.getParameter().get("timeoutms");
            if (timeout != null) {
                timeoutMs = Long.parseLong(timeout);
            }
        } catch (Exception e) {
            timeoutMs = 1100L;
        }

        if (tracking) {
            stackTracker = new StackHB("AmazonAPS");
            stackTracker.onStart(String.valueOf(timeoutMs));
        }

        createHandler();
    }

    /**
     * The timer is bound to the main looper of the stored context, so onTimeout runs on the main
     * thread.
     */
    private void createHandler() {
        handler = new Handler(context.getMainLooper());
        timeoutRunnable = () -> onTimeout();
    }

    private boolean canLoad() {
        return hasConsent() && appKey != null && !appKey.isEmpty();
    }

    // Requires TCF vendor consent for vendor id 793
    private boolean hasConsent() {
        if (context != null && UtilsCmp.getConsentStringTCF(context) != null) {
            TcfConsent tcfConsent = TcfConsentParser.INSTANCE.parse(UtilsCmp.getConsentStringTCF(context));
            // A consent string that parses but lacks vendor or purpose data counts as no consent.
            return tcfConsent != null
                    && tcfConsent.getVendorConsent() != null
                    && tcfConsent.getPurposesConsent() != null
                    && tcfConsent.getVendorConsent().contains(793);
        } else {
            return false;
        }
    }

    private void onTimeout() {
        if (pending) {
            fail(null, "Time Out");
        }
    }

    /**
     * Unlike trackFailure, this logs the duration only when tracking is on.
     */
    private void trackLoad() {
        if (tracking) {
            DebugLog.d(TAG, "Amazon Load - End Task In " + (System.currentTimeMillis() - startTime));
            stackTracker.onEnd("1");
        }
    }
}
