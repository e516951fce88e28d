/*
 * Runs one ad placement through a waterfall of mediation adapters, ordered by priority, and passes
 * their results to the app's listeners. A create or load call checks SDK state, placement id, busy
 * state, connectivity and capping. It then asks the dispatcher config for the ad server at
 * priority 1, 2, 3 and so on, building an adapter for each until one accepts. Adapters report back
 * through the listener interfaces this class implements; a failure re-enters the waterfall at the
 * next priority, and a load or final failure is posted to the main thread before reaching the app
 * listener. The fields mBusy, the per-type mReq flags and the static running counter tie these
 * calls together; in debug mode each step is also logged into an AdRequest2 event and
 * AdStackRecord entries.
 */
package com.zalnelia.bluestack;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.adsession.AdSessionEvent;
import com.zalnelia.bluestack.adsession.AdSessionExceptionEvent;
import com.zalnelia.bluestack.adsession.AdSessionInitEvent;
import com.zalnelia.bluestack.adsession.AdSessionListener;
import com.zalnelia.bluestack.adsession.AdapterAdLoadErrorEvent;
import com.zalnelia.bluestack.adsession.AdapterAdLoadStartEvent;
import com.zalnelia.bluestack.adsession.AdapterAdLoadSuccessEvent;
import com.zalnelia.bluestack.adsession.AdapterCreateErrorEvent;
import com.zalnelia.bluestack.adsession.AdapterFailureEvent;
import com.zalnelia.bluestack.adsession.AdapterSessionInitEvent;
import com.zalnelia.bluestack.error.AdError;
import com.zalnelia.bluestack.error.AdExpiredError;
import com.zalnelia.bluestack.error.AdapterNotFoundError;
import com.zalnelia.bluestack.error.AlreadyShownRewardedError;
import com.zalnelia.bluestack.error.BlockedByGDPRError;
import com.zalnelia.bluestack.error.BusyFactoryError;
import com.zalnelia.bluestack.error.InternetError;
import com.zalnelia.bluestack.error.LastIdError;
import com.zalnelia.bluestack.error.NoAdError;
import com.zalnelia.bluestack.error.NoAdapterFoundForPlacementIdError;
import com.zalnelia.bluestack.error.NotShownInterstitialError;
import com.zalnelia.bluestack.error.RequestCappedError;
import com.zalnelia.bluestack.error.SDKUninitializedError;
import com.zalnelia.bluestack.error.TimeOutError;
import com.zalnelia.bluestack.error.WrongPlacementIdError;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.internal.PlacementTimeoutController;
import com.zalnelia.bluestack.internal.config.AdServer;
import com.zalnelia.bluestack.internal.config.Placement2;
import com.zalnelia.bluestack.internal.initialization.ReInitializer;
import com.zalnelia.bluestack.listener.BannerListener;
import com.zalnelia.bluestack.listener.ClickListener;
import com.zalnelia.bluestack.listener.InfeedListener;
import com.zalnelia.bluestack.listener.InterstitialListener;
import com.zalnelia.bluestack.listener.NativeCollectionListener;
import com.zalnelia.bluestack.listener.NativeListener;
import com.zalnelia.bluestack.listener.RefreshListener;
import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.listener.ThumbnailListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.trackings.TrackingsHandler;
import com.zalnelia.bluestack.util.AdRequest2;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.AdStackRecord;
import com.zalnelia.bluestack.util.AdsType;
import com.zalnelia.bluestack.util.CappingManager;
import com.zalnelia.bluestack.util.CappingState;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.analytics.AdRequestTracker;
import com.zalnelia.bluestack.util.AdsFactoryHolder;
import com.zalnelia.bluestack.util.ShakeDetector;
import com.zalnelia.bluestack.util.TrackingEventSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeoutException;

public class AdsFactory extends AdProvider implements BannerListener, InterstitialListener, NativeListener, NativeCollectionListener, ClickListener,
        InfeedListener, RefreshListener, RewardedVideoListener, ThumbnailListener, AdSessionListener {

    public static final String INALL_TARGETTING_KEY = "inall";
    public static final String INALL_HR_TARGETTING_KEY = "inall_hr";

    private static final String TAG = "AdsFactory";

    /**
     * Default refresh state given to every RefreshableBannerView created on a banner or infeed
     * load; toggleRefresh changes this default and any container that is already live.
     */
    private boolean mIsBannerRefreshEnabled = true;
    /**
     * Set only after a create call got an adapter to accept, and cleared by onDidLoad, onDidFail
     * or releaseMemoryWhenBusy; while true, initializeRequest and createNativeCollection refuse
     * new requests with BusyFactoryError.
     */
    private boolean mBusy = false; //This tells if the request is not finished
    /**
     * When true, which is the default, banner and infeed loads are wrapped in a
     * RefreshableBannerView before reaching the listener; setRefreshable(false) makes the
     * adapter's own view go straight through.
     */
    private boolean mRequestContainer = true;
    /**
     * Copied from the dispatcher config on every request; gates all AdRequest2, stack-record and
     * request-detail bookkeeping in eventEnd, stackEnd, stackStart and initializeStack.
     */
    private boolean mIsModeDebug = false;
    /**
     * Kept so that native retries started from nativeObjectDidFail ask the next adapter with the
     * same cover setting as the original call.
     */
    private boolean mWithOutCover = false;

    /**
     * Starts at 0 for each request; selectNextAdapter adds one before every lookup, so the first
     * server tried is priority 1, and it returns to 0 once no server exists at the next priority.
     */
    private int mCurrentAdapterPriority;//c'est  la priorite d'un AdServer

    private String mPlacementId;

    private String mKeyWords;

    /**
     * Debug records: mStack is the entry for the adapter being tried now, appended to mEvent by
     * initializeStack, and mEvent describes the whole request and is sent by eventEnd.
     */
    private AdStackRecord mStack;
    private AdRequest2 mEvent;

    private Handler mHandler;
    /**
     * Handed to every adapter built in selectNextAdapter, together with mTimeOut, so each adapter
     * measures its own load time on the main looper.
     */
    private Handler mTimeoutHandler;
    /**
     * Used only by initTimeoutGlobal and cancelTimeoutGlobal; the cancel nulls both fields, so no
     * global timeout can be scheduled on this factory afterwards.
     */
    private Handler mTimeoutGlobalHandler;
    private Runnable mTimeoutGlobalRunnable;

    private AdsAdapter mCurrentAdapter;
    private NativeAdCollection mCollectionAdapter;

    /**
     * Guards the adapter while an interstitial is on screen or waiting to auto-display:
     * releaseCallbacks skips freeing the adapter and clearing posted messages while this is true.
     */
    private boolean mCurrentFactoryIsShowingInterstitial = false;
    /**
     * Receives the placement id when an interstitial loads without auto-display.
     */
    private String mDidCreateInter = "";
    private Preference mPreference;
    private boolean mAutoDisplay;
    private Frame mFrame;
    private Context mContext;
    /**
     * Refresh interval read from the placement config and passed to each RefreshableBannerView.
     */
    private int mRefreshRate;

    private AdSharedPreferences mAdSharedPreferences;

    /**
     * Thumbnail size and layout arguments stored by createThumbnail so that reCreateThumbnail
     * repeats the same values on every retry of the waterfall.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private int mLeftRight;
    private int mTopBottom;
    private int mGravity;

    /**
     * Text log of the request in debug mode: the method name, then "server - outcome" for each
     * adapter tried; on success it is queued to ShakeDetector.
     */
    private String mRequestDetails = "";
    /**
     * Last placement id requested for each ad type. Paired with the matching mReq flag, it makes a
     * second request for the same placement fail with LastIdError while the first is still in
     * flight.
     */
    private String mLastPlacementIdBanner = "";
    private String mLastPlacementIdInter = "";
    private String mLastPlacementIdVideo = "";
    private String mLastPlacementIdInfeed = "";
    private String mLastPlacementIdThumbnail = "";
    private String mLastPlacementIdNative = "";

    /**
     * Set once the interstitial request has finally failed or could not be shown;
     * interstitialDidLoad ignores a load that arrives while it is set. Each createInterstitial
     * resets it.
     */
    private boolean mFailInter = false;

    /**
     * Per-type in-flight flags, raised when a request of that type starts and lowered by the
     * adapter's load or fail callback or by the type's error helper.
     */
    private boolean mReqBanner = false;
    private boolean mReqInter = false;
    private boolean mReqVideo = false;
    private boolean mReqNative = false;
    private boolean mReqInfeed = false;
    private boolean mReqThumbnail = false;

    /**
     * Server picked by the last selectNextAdapter call; catchAnalytics reads its name and priority
     * to close the pending analytics request.
     */
    private AdServer currentAdServer;
    private RefreshableBannerView mContainerView;

    /**
     * App id shared by every factory, set by initialize or taken from the first path segment of a
     * placement id in setPlacementIdAppId.
     */
    private static String sAppId;

    /**
     * Incremented when a create call gets an adapter to accept, and decremented by onDidLoad,
     * onDidFail and releaseMemoryWhenBusy; all instances share it.
     */
    private static int sNumberOfRunningFactory;

    /**
     * Optional. When present, interstitial and rewarded requests start and stop it, and
     * selectNextAdapter ends the waterfall as soon as it reports idle.
     */
    private PlacementTimeoutController placementTimeoutController;

    public static int getNumberOfRunningFactory() {
        return sNumberOfRunningFactory;
    }

    /**
     * Still builds the object when no app id is set, only logging an error. All three handlers
     * post to the main looper, so retries and listener callbacks run on the UI thread. mTimeOut
     * (1000 ms per adapter) and mTimeOutGlobal (3000 ms) are inherited fields given defaults here.
     */
    public AdsFactory(Context context) {
        super(context);
        this.mContext = context;
        if (AdsFactory.sAppId == null) {
            Log.e(TAG, "SDK is not initialized. You must call MobileAds.initialize(...) before this operation.");
        }
        mAdSharedPreferences = new AdSharedPreferences(mContext);
        mHandler = new Handler(mContext.getMainLooper());
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mTimeoutGlobalHandler = new Handler(mContext.getMainLooper());
        mTimeOut = 1000;
        mTimeOutGlobal = 3000;
        mCurrentAdapterPriority = 0;
    }

    /**
     * Same setup as the one-argument constructor, plus the controller that bounds the waterfall
     * for interstitial and rewarded requests.
     */
    public AdsFactory(Context context, PlacementTimeoutController placementTimeoutController) {
        this(context);
        this.placementTimeoutController = placementTimeoutController;
    }

    /**
     * Reports the failed request of the current ad server to the analytics.
     */
    private void catchAnalytics(Exception e) {
        // Does nothing until a server has been chosen. A TimeoutException closes the pending
        // analytics request with code 3 and any other exception with 2, matching the 1 that
        // onDidLoad sends on success.
        if (currentAdServer == null)
            return;
        if (e instanceof TimeoutException) {
            AdRequestTracker.getInstance().completePendingRequest(mContext, mPlacementId, currentAdServer.getName(), currentAdServer.getPriority(), 3);
        } else {
            AdRequestTracker.getInstance().completePendingRequest(mContext, mPlacementId, currentAdServer.getName(), currentAdServer.getPriority(), 2);
        }
    }

    /**
     * This Function handle the Adsession Exception Events
     * @param adSessionExceptionEvent
     */
    private void handleAdSessionLoadErrorEvent (AdSessionExceptionEvent adSessionExceptionEvent) {
        // Ends the debug event with the same codes initializeRequest uses: offline 5, wrong
        // placement 2, capped 3, no adapter for the placement -1, anything else 1. eventEnd sends
        // nothing unless debug mode is on and an event exists.
        if (adSessionExceptionEvent.getException() instanceof InternetError) {
            eventEnd("5");
        } else if (adSessionExceptionEvent.getException() instanceof WrongPlacementIdError) {
            eventEnd("2");
        } else if (adSessionExceptionEvent.getException() instanceof RequestCappedError) {
            eventEnd("3");
        } else if (adSessionExceptionEvent.getException() instanceof NoAdapterFoundForPlacementIdError) {
            eventEnd("-1");
        } else {
            eventEnd("1");
        }
    }

    /**
     * This function deals with Adsession analytics
     * @param adSessionExceptionEvent
     */
    private void handleAdSessionLoadErrorEventForAnalytics (AdSessionExceptionEvent adSessionExceptionEvent) {
        // Only AdapterFailureEvent reaches analytics; context, placement, server and priority come
        // from the event itself, not from this factory's fields, so it works for sessions driven
        // outside the in-class waterfall.
        if (adSessionExceptionEvent instanceof AdapterFailureEvent) {
            AdapterFailureEvent adapterFailureEvent = (AdapterFailureEvent) adSessionExceptionEvent;
            if (adapterFailureEvent.getException() instanceof TimeoutException) {
                AdRequestTracker.getInstance().completePendingRequest(adapterFailureEvent.getContext(), adapterFailureEvent.getPlacementId(), adapterFailureEvent.getAdServerName(), adapterFailureEvent.getPriority(), 3);
            } else {
                AdRequestTracker.getInstance().completePendingRequest(adapterFailureEvent.getContext(), adapterFailureEvent.getPlacementId(), adapterFailureEvent.getAdServerName(), adapterFailureEvent.getPriority(), 2);
            }
        }
    }

    /**
     * This function use to release the current factory (adapter)
     */
    private void releaseCurrentAdapter() {
        // Full release used by releaseCallbacks at teardown: the container goes first, then the
        // adapter, whatever the ad type.
        if (mContainerView != null) {
            mContainerView.destroy();
            mContainerView = null;
        }

        if (mCurrentAdapter != null) {
            mCurrentAdapter.releaseMemory();
            mCurrentAdapter = null;
        }
    }

    /**
     * This function use to release the current factory (adapter)
     */
    private void releaseCurrentAdapter(AdsType type) {
        // Called by selectNextAdapter before each attempt. Only banner and infeed requests own a
        // container view, so only they destroy it; other types leave mContainerView untouched.
        if (type == AdsType.AdsTypeBanner || type == AdsType.AdsTypeInfeed) {
            if (mContainerView != null) {
                mContainerView.destroy();
                mContainerView = null;
            }
        }

        // The native adapter is kept alive.
        if (type != AdsType.AdsTypeNative) {
            if (mCurrentAdapter != null) {
                mCurrentAdapter.releaseMemory();
                mCurrentAdapter = null;
            }
        }
    }

    /**
     * Chaque type daffichage de pub doit avoir un parametre
     * ce parametre doit etre initialize
     * il consiste a stocker les informations utile pour la requestPub
     */
    private void initializeRequest(String eventName, Preference preference) throws BusyFactoryError, InternetError, RequestCappedError, SDKUninitializedError, WrongPlacementIdError {

        // Check order matters. SDK state, placement id and busy state throw before any event
        // exists. Then selectAdServers sets mIsModeDebug, which initializeEvent needs. Offline,
        // unknown placement and capping each end the event with their code before throwing.
        // Example: a capped placement whose CappingState has a message throws RequestCappedError
        // with that message; without a message, with an empty one.
        if (!MobileAds.isInitialized()) {
            throw new SDKUninitializedError();
        } else if (mPlacementId == null) {
            throw new WrongPlacementIdError();
        }
        if (mBusy) {
            throw new BusyFactoryError();
        }

        mRequestDetails = "";

        // Returning to 0 makes the first selectNextAdapter call of this request ask for priority
        // 1.
        mCurrentAdapterPriority = 0;
        selectAdServers();
        initializeEvent(eventName, preference);

        // Looked up again after selectAdServers; a null result here becomes WrongPlacementIdError
        // below, after the offline check.
        Placement2 placement = DependencyProvider.INSTANCE.getDispatcherConfig().findPlacement(mPlacementId);

        if (!SDKUtils.isOnline(mContext)) {
            eventEnd("5");
            throw new InternetError();
        } else if (placement == null) {
            eventEnd("2");
            throw new WrongPlacementIdError();
        }else if (CappingManager.getInstance(mAdSharedPreferences).checkCapping(mPlacementId, placement)) {
            eventEnd("3");
            CappingState cappingState = CappingManager.getInstance(mAdSharedPreferences).getCappingStatus(mPlacementId, placement);
            if (cappingState.getMessage() != null)
                throw new RequestCappedError(cappingState.getMessage());
            else
                throw new RequestCappedError("");
        }
    }

    /**
     * Works only in debug mode. It builds a fresh AdRequest2 holding the current capping count and
     * the placement's capping limit. If the placement is not found, mEvent keeps its earlier
     * value, but the method line is still added to the details.
     */
    private void initializeEvent(String eventName, Preference preference) {
        if (mIsModeDebug && mPlacementId != null && mContext != null) {
            Placement2 placement = DependencyProvider.INSTANCE.getDispatcherConfig().findPlacement(mPlacementId);
            if (placement != null && mAdSharedPreferences != null) {
                int cappingCount = 0;
                // A null capping status counts as 0 uses.
                if (CappingManager.getInstance(mAdSharedPreferences).getCappingStatus(mPlacementId, placement) != null) {
                    cappingCount = CappingManager.getInstance(mAdSharedPreferences).getCappingStatus(mPlacementId, placement).getCapping();
                }
                mEvent = new AdRequest2(mContext, mPlacementId, eventName, cappingCount, placement.getCapping(), preference);
            }
            mRequestDetails += "method : " + eventName + "\n\n";
        }
    }

    /**
     * Debug only: opens a stack entry labelled with the server name and the current priority as
     * text, for example "2" for the second server, adds it to the event and appends "name - " to
     * the request details.
     */
    private void initializeStack(AdServer adServer) {
        if (mIsModeDebug) {
            if (adServer != null) {
                mStack = AdStackRecord.create(adServer.getName(), mCurrentAdapterPriority + "");
                if (mEvent != null) {
                    mEvent.addStackEntry(mStack);
                }
                mRequestDetails = mRequestDetails + adServer.getName() + " - ";
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Helper de queues
    // ------------------------------------------------------------------------------------------

    private void selectAdServers() {

        // Reads refresh rate, keywords and the debug flag for the current placement; when the
        // placement is unknown, the values from the previous request stay.
        Placement2 placement = DependencyProvider.INSTANCE.getDispatcherConfig().findPlacement(mPlacementId);

        if (placement == null) {
            return;
        }

        mRefreshRate = placement.getRefreshRate();
        mKeyWords = placement.getKeywords();
        mIsModeDebug = DependencyProvider.INSTANCE.getDispatcherConfig().isDebug();
    }

    /**
     * Releases the previous adapter, then asks for the server at the next priority. Example: after
     * priority 2 failed, priority 3 is tried; if none exists, the priority returns to 0 and null
     * ends the waterfall. An idle timeout controller also returns null, without advancing. If
     * creation throws, the failure is recorded and the AdsAdapter built before the try is
     * returned; if the factory returns null, null is returned and the priority keeps its value.
     */
    private AdsAdapter selectNextAdapter(AdsType adsType) {
        AdServer adServer;
        releaseCurrentAdapter(adsType);

        // Stops the waterfall as soon as the placement controller has gone idle, so no further
        // server is tried for this request.
        if (placementTimeoutController != null && placementTimeoutController.isIdle()) {
            return null;
        }
        // Select next adapter.
        mCurrentAdapterPriority++;
        adServer = DependencyProvider.INSTANCE.getDispatcherConfig().findAdServer(mPlacementId, mCurrentAdapterPriority);
        if (adServer != null) {
            initializeStack(adServer);
            currentAdServer = adServer;
            AdsAdapter result = new AdsAdapter(mContext);
            try {
                // Each adapter gets the shared per-adapter timeout handler and mTimeOut; the
                // result replaces the AdsAdapter built on the line above.
                result = DependencyProvider.getMediationAdapterFactory().createAdapter(adServer, mContext, mTimeoutHandler, mTimeOut);
                if (result != null) {
                    result.setSchain(DependencyProvider.INSTANCE.getDispatcherConfig().getSchain());
                }
            } catch (Exception e) {
                // Marks the stack entry with the adapter-not-found status, 7 in stackEnd, in debug
                // mode.
                AdapterNotFoundError e1 = new AdapterNotFoundError(adServer.getAdapter());
                stackEnd(e1);
                DebugLog.d(TAG, "Adapter not found " + e.getMessage());

            }
            return result;
        }

        DebugLog.d(TAG, "AdServer not found for placement: " + mPlacementId + "and priority: " + mCurrentAdapterPriority);
        DebugLog.d(TAG, "Current Adapter is empty");
        mCurrentAdapterPriority = 0;
        return null;
    }


    // ------------------------------------------------------------------------------------------
    // Handlers des adapters
    // ------------------------------------------------------------------------------------------


    private void handleAdSessionInitEvent (AdSessionInitEvent adSessionInitEvent) {
        // Takes placement and preference from the session event instead of from setPlacementId;
        // the debug event is named "createAppOpen" for app-open sessions and left empty otherwise.
        mPlacementId = adSessionInitEvent.getPlacementId();
        mPreference = adSessionInitEvent.getPreference();
        mIsModeDebug = DependencyProvider.INSTANCE.getDispatcherConfig().isDebug();
        String adPosition = adSessionInitEvent.getAdsType() == AdsType.AdsTypeAppOpen ? "createAppOpen" : "";
        initializeEvent(adPosition, mPreference);
    }

    /**
     * Use to initialize the global timeout by the current factory (adapter).
     *
     * @param adsType the type of the current ads.
     */
    private void initTimeoutGlobal(final AdsType adsType) {
        // Schedules a timeout report for the given type after mTimeOutGlobal ms, 3000 by default.
        // Nothing is scheduled once cancelTimeoutGlobal has nulled the handler.
        mTimeoutGlobalRunnable = () -> {
            initTimeOutTaskFailType(adsType);
        };
        if (mTimeoutGlobalHandler != null) {
            mTimeoutGlobalHandler.postDelayed(mTimeoutGlobalRunnable, mTimeOutGlobal);
        }
    }


    /**
     * Cancel SDK timeout.
     */
    private void cancelTimeoutGlobal() {
        // Removes the pending runnable and every other message on that handler, then drops both
        // fields so the runnable cannot fire later.
        if (mTimeoutGlobalHandler != null) {
            mTimeoutGlobalHandler.removeCallbacks(mTimeoutGlobalRunnable);
            mTimeoutGlobalHandler.removeCallbacksAndMessages(null);
            mTimeoutGlobalHandler = null;
            mTimeoutGlobalRunnable = null;
        }
    }

    /**
     * Success path shared by all ad types, run from the posted load callbacks: it closes the stack
     * entry and the event as success, lowers the running counter, clears mBusy and closes
     * analytics with code 1. In debug mode it also queues the request details to ShakeDetector.
     */
    private void onDidLoad() {

        stackEnd(null);
        eventEnd("1");
        sNumberOfRunningFactory--;
        mBusy = false;

        if (mPlacementId != null && mContext != null) {
            // The current priority still points at the adapter that loaded, because
            // selectNextAdapter only advances it on a retry.
            AdServer adServer = DependencyProvider.INSTANCE.getDispatcherConfig().findAdServer(mPlacementId, mCurrentAdapterPriority);
            if (adServer != null) {
                AdRequestTracker.getInstance().completePendingRequest(mContext, mPlacementId, adServer.getName(), mCurrentAdapterPriority, 1);
            }

            if (mAdSharedPreferences != null) {
                if (mIsModeDebug && mPreference != null) {
                    ShakeDetector.getInstance(mContext).enqueue(mPlacementId, mPreference, mRequestDetails, mFrame);
                }
            }
        }
    }

    /**
     * Final-failure path: ends the event and lowers the counter and busy flag; the caller reports
     * the error to the listener.
     */
    private void onDidFail() {

        eventEnd("1");
        sNumberOfRunningFactory--;
        mBusy = false;
    }

    /**
     * Called when a loaded interstitial could not be shown
     */
    private void onDidFailInterstitial() {
        // Sets mFailInter so a late load is ignored, and finishes the request only if it is still
        // busy; when reached from interstitialDidLoad, onDidLoad has already cleared mBusy, so
        // onDidFail is skipped. It clears the showing flag so releaseCallbacks can free the
        // adapter, and reports NotShownInterstitialError synchronously.
        mFailInter = true;
        if (mBusy) {
            onDidFail();
        }
        mCurrentFactoryIsShowingInterstitial = false;
        NotShownInterstitialError notShownInterstitialError = new NotShownInterstitialError();
        setInterGlobalFail(notShownInterstitialError);
    }

    /**
     * Set the value of error for createInterstitial event
     *
     * @param notShownInterstitialError for setInterGlobalFail method
     */
    private void setInterGlobalFail(Exception notShownInterstitialError) {
        // Reads the listener once into a local and calls it on the current thread; callers that
        // need the main thread post this method themselves.
        InterstitialListener l = mInterstitialListener;
        if (l != null) {
            l.interstitialDidFail(notShownInterstitialError);
        }
    }

    /**
     * Sends the debug event with the given status; nothing happens outside debug mode or before
     * initializeEvent has built an event.
     */
    private void eventEnd(String status) {
        if (mIsModeDebug) {
            if (mEvent != null) {
                mEvent.setStatus(status);
                TrackingEventSender.getInstance().startDelivery(mEvent, mContext);
            }
        }
    }

    /**
     * The three controller helpers do nothing when the factory was built without a
     * PlacementTimeoutController.
     */
    private void startPlacementTimeout() {
        if (placementTimeoutController != null) {
            placementTimeoutController.start();
        }
    }

    private void stopPlacementTimeout() {
        if (placementTimeoutController != null) {
            placementTimeoutController.stop();
        }
    }

    /**
     * Only the interstitial waterfall registers its adapter here, so the controller can reach the
     * adapter currently loading.
     */
    private void setPlacementTimeoutListener(AdsAdapter adapter) {
        if (placementTimeoutController != null) {
            placementTimeoutController.setListener(adapter);
        }
    }

    /**
     * Waterfall loop: each pass takes the next adapter, sets this factory as its banner and click
     * listener, records the start and asks it to create. A false answer moves straight to the next
     * priority in the same call; true means the result will arrive through bannerDidLoad or
     * bannerDidFail. Example: priority 1 refuses and priority 2 accepts, so the method returns
     * true with mCurrentAdapter at priority 2.
     */
    private boolean reCreateBanner(final Frame frame, final Preference preference) {
        boolean result = false;
        do {
            mCurrentAdapter = selectNextAdapter(AdsType.AdsTypeBanner);
            if (mCurrentAdapter == null) {
                return false;
            } else {
                mCurrentAdapter.setRequestType(AdsType.AdsTypeBanner);
                mCurrentAdapter.setBannerListener(this);
                mCurrentAdapter.setClickListener(this);
                mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);
                // Must follow selectNextAdapter, because loadStarted finds the analytics server by
                // the priority that call has just set.
                loadStarted(mCurrentAdapter);
                result = mCurrentAdapter.createBanner(frame, preference);
            }
        } while (!result);

        return true;
    }


    /**
     * Same loop as reCreateBanner for infeed; the caller must pass an InfeedFrame, which
     * createInfeed and infeedDidFail make sure of.
     */
    private boolean reCreateInfeed(final InfeedFrame frame, final Preference preference) {
        boolean result = false;
        do {
            mCurrentAdapter = selectNextAdapter(AdsType.AdsTypeInfeed);
            if (mCurrentAdapter == null) {
                return false;
            } else {
                mCurrentAdapter.setRequestType(AdsType.AdsTypeInfeed);
                mCurrentAdapter.setInfeedListener(this);
                mCurrentAdapter.setClickListener(this);
                mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);
                loadStarted(mCurrentAdapter);
                result = mCurrentAdapter.createInfeed(frame, preference);
            }
        } while (!result);

        return true;
    }

    /**
     * Same loop for interstitials; the adapter is registered with the timeout controller before
     * loading so the controller can reach the one in flight.
     */
    private boolean reCreateInterstitial(final Preference preference, boolean autoDisplay) {
        boolean result = false;
        do {
            mCurrentAdapter = selectNextAdapter(AdsType.AdsTypeInterstitial);
            if (mCurrentAdapter == null) {
                return false;
            } else {
                setPlacementTimeoutListener(mCurrentAdapter);
                mCurrentAdapter.setRequestType(AdsType.AdsTypeInterstitial);
                mCurrentAdapter.setInterstitialListener(this);
                mCurrentAdapter.setClickListener(this);
                mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);
                loadStarted(mCurrentAdapter);
                result = mCurrentAdapter.createInterstitial(preference, autoDisplay);
            }
        } while (!result);

        return true;
    }

    /**
     * Same loop for rewarded video; no click listener is set, since clicks come through
     * onRewardedVideoClicked.
     */
    private boolean reCreateRewardedVideo(final Preference preference) {
        boolean result = false;
        do {
            mCurrentAdapter = selectNextAdapter(AdsType.AdsTypeVideo);
            if (mCurrentAdapter == null) {
                return false;
            } else {
                mCurrentAdapter.setRequestType(AdsType.AdsTypeVideo);
                mCurrentAdapter.setRewardedVideoListener(this);
                mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);
                loadStarted(mCurrentAdapter);
                result = mCurrentAdapter.createRewardedVideo(preference);
            }
        } while (!result);

        return true;
    }

    /**
     * Stores the cover flag for retries, then runs the same loop for native ads.
     */
    private boolean reCreateNative(final Preference preference, final boolean withOutCover) {
        mWithOutCover = withOutCover;
        boolean result = false;
        do {
            mCurrentAdapter = selectNextAdapter(AdsType.AdsTypeNative);
            if (mCurrentAdapter == null) {
                return false;
            } else {
                mCurrentAdapter.setRequestType(AdsType.AdsTypeNative);
                mCurrentAdapter.setNativeListener(this);
                mCurrentAdapter.setClickListener(this);
                mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);
                loadStarted(mCurrentAdapter);
                result = mCurrentAdapter.createNative(preference, withOutCover);
            }
        } while (!result);

        return true;
    }

    /**
     * Uses the stored preference and layout fields instead of parameters, so thumbnailDidFail can
     * retry with the same geometry.
     */
    private boolean reCreateThumbnail() {
        boolean result;
        do {
            mCurrentAdapter = selectNextAdapter(AdsType.AdsTypeThumbnail);
            if (mCurrentAdapter == null) {
                return false;
            } else {
                mCurrentAdapter.setRequestType(AdsType.AdsTypeThumbnail);
                mCurrentAdapter.setThumbnailListener(this);
                mCurrentAdapter.setClickListener(this);
                mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);
                loadStarted(mCurrentAdapter);

                result = mCurrentAdapter.createThumbnail(mPreference, mMaxWidth, mMaxHeight, mGravity, mLeftRight, mTopBottom);
            }
        } while (!result);

        return true;
    }


    // ------------------------------------------------------------------------------------------
    // ads call to adapters events
    // ------------------------------------------------------------------------------------------

    @Override
    @Deprecated
    public boolean createBanner(final Frame frame, final Preference preference) {
        // The flag's old value is kept for the catch. The first call for placement "A" stores "A";
        // a second call while the first is still loading finds the same id with mReqBanner set and
        // throws LastIdError. The catch then keeps the flag because the first request is busy.
        // Errors are posted to the listener without onDidFail, so the counter is not lowered.
        boolean reqBannerBefore = mReqBanner;
        try {
            if (mLastPlacementIdBanner.equals(mPlacementId)) {
                if (mReqBanner) {
                    throw new LastIdError();
                }
            } else {
                mLastPlacementIdBanner = mPlacementId;
            }

            // Raised before initializeRequest, so any error it throws goes through the catch,
            // which decides whether the flag survives.
            mReqBanner = true;
            mPreference = AdRequestUtils.buildRequestPreference(preference, mKeyWords, mAdSharedPreferences, mContext);
            // Also handles the null frame that loadBanner() and loadBanner(Preference) pass.
            mFrame = AdRequestUtils.fillScreenSize(frame, mContext);
            initializeRequest("createBanner", mPreference);
            // Has to follow initializeRequest, which is where the debug event receiving the size
            // is built.
            addEventExtra(mFrame.getWidth(), mFrame.getHeight());
            boolean isRequestingAd = reCreateBanner(mFrame, mPreference);
            if (isRequestingAd) {
                // The counter only counts requests an adapter accepted, which keeps it paired with
                // the single decrement in onDidLoad or onDidFail.
                sNumberOfRunningFactory++;
            } else {
                eventEnd("-1");
            }
            mBusy = isRequestingAd;

            if (!mBusy) {
                throw new NoAdError();
            }
            return mBusy;

        } catch (AdError error) {
            // A duplicate rejected while a banner is still loading keeps the flag raised; every
            // other failure lowers it.
            mReqBanner = reqBannerBefore && mBusy;
            mHandler.post(() -> {
                if (mBannerListener != null) {
                    mBannerListener.bannerDidFail(error);
                }
            });
            return false;
        }
    }

    /**
     * Used by the global timeout path: lowers the flag, then on the main thread ends the request
     * and passes the error on unchanged.
     */
    private void onBannerError(AdError error) {
        mReqBanner = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onDidFail();
                if (mBannerListener != null) {
                    mBannerListener.bannerDidFail(error);
                }
            }
        });
    }


    @Override
    @Deprecated
    public boolean createInfeed(final InfeedFrame frame, final Preference preference) {
        // Same duplicate guard as createBanner, but every error goes through onInfeedError, which
        // lowers mReqInfeed and also runs onDidFail. initializeRequest gets the caller's
        // preference, not the built one, so that is what the debug event records.
        try {
            if (mLastPlacementIdInfeed.equals(mPlacementId)) {
                if (mReqInfeed) {
                    throw new LastIdError();
                }
            } else {
                mLastPlacementIdInfeed = mPlacementId;
            }

            mReqInfeed = true;
            mPreference = AdRequestUtils.buildRequestPreference(preference, mKeyWords, mAdSharedPreferences, mContext);
            initializeRequest("createInfeed", preference);
            // A null frame becomes a 320-wide InfeedFrame; any other Frame is converted below,
            // keeping only its width.
            if (frame == null) {
                mFrame = new InfeedFrame(320);
            } else {
                mFrame = frame;
            }
            // The size is recorded before the conversion, so the event shows the width and height
            // of the frame as given.
            addEventExtra(mFrame.getWidth(), mFrame.getHeight());
            if (!(mFrame instanceof InfeedFrame)) {
                mFrame = new InfeedFrame(mFrame.getWidth());
            }
            boolean isRequestingAd = reCreateInfeed((InfeedFrame) mFrame, mPreference);
            if (isRequestingAd) {
                sNumberOfRunningFactory++;
            } else {
                eventEnd("-1");
            }
            mBusy = isRequestingAd;

            if (!mBusy) {
                throw new NoAdError();
            }
            return mBusy;

        } catch (AdError error) {
            onInfeedError(error);
            return false;
        }
    }

    private void onInfeedError(AdError error) {
        mReqInfeed = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onDidFail();
                if (mInfeedListener != null) {
                    mInfeedListener.infeedDidFail(error);
                }
            }
        });
    }

    @Override
    public boolean displayInterstitial() {
        boolean isSuccess = false;

        if (mCurrentAdapter != null) {
            if (!mCurrentAdapter.isInterstitialConsumed()) {
                isSuccess = mCurrentAdapter.displayInterstitial();
                if (isSuccess) {
                    if (!mAutoDisplay) {
                        mCurrentFactoryIsShowingInterstitial = true;
                    }
                    mCurrentAdapter.interstitialConsumed();
                } else {
                    DebugLog.d(TAG, "Display Interstitial failed");
                }

            } else {
                DebugLog.d(TAG, "Interstitial consumed");
            }
        } else {
            DebugLog.d(TAG, "You must do an interstitial request");
        }

        return isSuccess;
    }

    @Override
    @Deprecated
    public boolean createInterstitial(final Preference preference, boolean autoDisplay) {
        mFailInter = false;
        try {
            if (mLastPlacementIdInter.equals(mPlacementId)) {
                if (mReqInter) {
                    throw new LastIdError();
                }
            } else {
                mLastPlacementIdInter = mPlacementId;
            }

            mReqInter = true;
            mPreference = AdRequestUtils.buildRequestPreference(preference, mKeyWords, mAdSharedPreferences, mContext);
            initializeRequest("createInterstitial", preference);
            mAutoDisplay = autoDisplay;
            addEventExtra(mAutoDisplay);
            startPlacementTimeout();
            boolean isRequestingAd = reCreateInterstitial(mPreference, mAutoDisplay);
            mBusy = isRequestingAd;

            if (!mBusy) {
                stopPlacementTimeout();
                eventEnd("-1");
                throw new NoAdError();
            } else {
                if (mAutoDisplay) {
                    mCurrentFactoryIsShowingInterstitial = true;
                }
                sNumberOfRunningFactory++;
            }

            return mBusy;
        } catch (AdError error) {
            onInterstitialError(error);
            return false;
        }
    }

    private void onInterstitialError(final AdError error) {
        // Unless a load is still in flight, mFailInter is set so that a load callback arriving
        // after this failure is ignored. The rejected request was never counted, so onDidFail
        // does not run, and an interstitial still loading keeps its duplicate flag.
        mReqInter = mBusy && error instanceof LastIdError;
        if (!mBusy) {
            mFailInter = true;
        }
        mHandler.post(() -> setInterGlobalFail(error));
    }

    @Override
    @Deprecated
    public boolean createNative(Preference preference, boolean withOutCover) {
        try {
            if (mLastPlacementIdNative.equals(mPlacementId)) {
                if (mReqNative) {
                    throw new LastIdError();
                }
            } else {
                mLastPlacementIdNative = mPlacementId;
            }

            mReqNative = true;
            mWithOutCover = withOutCover;
            // Initialize request parameters
            mPreference = AdRequestUtils.buildRequestPreference(preference, mKeyWords, mAdSharedPreferences, mContext);
            // Copies the caller's AdChoice position onto the built preference; with a null
            // preference the built one keeps whatever buildRequestPreference set.
            if (preference != null) {
                mPreference.setAdChoicePosition(preference.getAdChoicePosition());
            }
            initializeRequest("createNative", mPreference);
            boolean isRequestingAd = reCreateNative(mPreference, mWithOutCover);
            if (isRequestingAd) {
                sNumberOfRunningFactory++;
            } else {
                eventEnd("-1");
            }
            mBusy = isRequestingAd;

            if (!mBusy) {
                throw new NoAdError();
            }
            return mBusy;
        } catch (AdError error) {
            onNativeError(error);
            return false;
        }
    }

    private void onNativeError(AdError error) {
        mReqNative = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onDidFail();
                if (mNativeListener != null) {
                    mNativeListener.nativeObjectDidFail(error);
                }
            }
        });
    }

    @Override
    @Deprecated
    public boolean createNativeCollection(int count, Preference preference, boolean withOutCover) {
        AdError error;
        try {
            if (!MobileAds.isInitialized()) {
                throw new SDKUninitializedError();
            } else if (mPlacementId == null) {
                throw new WrongPlacementIdError();
            }
            if (mBusy) {
                throw new BusyFactoryError();
            }
            // Releases the previous collection, and whatever it holds, before a new one replaces
            // it.
            releaseCollection();
            mCollectionAdapter = new NativeAdCollection(mContext, count, mPlacementId, mTimeOut / 1000, preference, withOutCover);
            mCollectionAdapter.setNativeCollectionListener(this);
            mCollectionAdapter.setClickListener(this);
            boolean isRequestingAd = mCollectionAdapter.requestNextNativeAd();
            if (isRequestingAd) {
                sNumberOfRunningFactory++;
            }
            mBusy = isRequestingAd;

            return mBusy;
        } catch (AdError adError) {
            error = adError;
        }

        onNativeCollectionError(error);

        return false;
    }

    private void releaseCollection() {
        if (mCollectionAdapter != null) {
            mCollectionAdapter.releaseMemory();
            mCollectionAdapter = null;
        }
    }

    /**
     * Runs onDidFail on the main thread, then reports the error unchanged.
     */
    private void onNativeCollectionError(AdError error) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onDidFail();
                if (mNativeCollectionListener != null) {
                    mNativeCollectionListener.nativeAdCollectionDidFail(error);
                }
            }
        });
    }

    /**
     * Whenever the argument's static type is AdError, as in loadRewardedVideo and the timeout
     * path, Java picks this overload over the public onRewardedVideoError(Exception), so those
     * errors end the request without trying another adapter.
     */
    private void onRewardedVideoError(AdError error) {
        mReqVideo = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onDidFail();
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoError(error);
                }
            }
        });
    }

    @Override
    public boolean createThumbnail(Preference preference, final int maxWidth, final int maxHeight, int gravity, int leftRight, int topBottom) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mLeftRight = leftRight;
        mTopBottom = topBottom;
        mGravity = gravity;

        try {
            if (mLastPlacementIdThumbnail.equals(mPlacementId)) {
                if (mReqThumbnail) {
                    throw new LastIdError();
                }
            } else {
                mLastPlacementIdThumbnail = mPlacementId;
            }

            mReqThumbnail = true;
            mPreference = AdRequestUtils.buildRequestPreference(preference, mKeyWords, mAdSharedPreferences, mContext);
            initializeRequest("createThumbnail", mPreference);
            if (maxWidth != 0 && maxHeight != 0) {
                addEventExtra(maxWidth, maxHeight);
            }

            boolean isRequestingAd = reCreateThumbnail();
            if (isRequestingAd) {
                sNumberOfRunningFactory++;
            } else {
                eventEnd("-1");
            }
            mBusy = isRequestingAd;
            if (!mBusy) {
                throw new NoAdError();
            }
            return mBusy;

        } catch (AdError error) {
            onThumbnailError(error);
            return false;
        }
    }

    /**
     * Lowers the flag, then on the main thread ends the request and reports the error unchanged.
     */
    private void onThumbnailError(AdError error) {
        mReqThumbnail = false;
        mHandler.post(() -> {
            onDidFail();
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidFail(error);
            }
        });
    }


    // ------------------------------------------------------------------------------------------
    // Listeners of adapters
    // ------------------------------------------------------------------------------------------


    @Override
    public void bannerDidFail(final Exception error) {
        mReqBanner = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                stackEnd(error);

                if (!reCreateBanner(mFrame, mPreference)) {
                    onDidFail();
                    if (mBannerListener != null) {
                        loadEndWithException(error);
                        AdError errorAdapter;
                        if (error instanceof TimeoutException) {
                            errorAdapter = new TimeOutError(error.getMessage());
                        } else {
                            errorAdapter = new NoAdError(error.getMessage());
                        }
                        mBannerListener.bannerDidFail(errorAdapter);
                    }
                }
            }
        });
    }

    @Override
    public void bannerDidLoad(final View view, final int height) {
        mReqBanner = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                onDidLoad();

                if (mBannerListener != null) {
                    if (mRequestContainer) {
                        // Frame width and loaded height are in dp and become pixel layout
                        // parameters, so the container matches the ad on any screen density.
                        int width = (int) SDKUtils.convertDpToPixel(mFrame.getWidth(), mContext);
                        int heightToConvert = (int) SDKUtils.convertDpToPixel(height, mContext);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, heightToConvert);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mContainerView = new RefreshableBannerView(mContext, mFrame, mPreference, mPlacementId, mRefreshRate, mCurrentAdapter, view, AdsFactory.this);
                        mContainerView.setRefreshStatus(mIsBannerRefreshEnabled);
                        mContainerView.setLayoutParams(params);
                        mContainerView.setGravity(Gravity.CENTER);
                        mContainerView.setClickListener(AdsFactory.this);
                        mContainerView.setRefreshListener(AdsFactory.this);
                        mBannerListener.bannerDidLoad(mContainerView, height);

                    } else {
                        mBannerListener.bannerDidLoad(view, height);
                    }
                }
            }
        });
    }

    @Override
    public void bannerResize(final Frame frame) {
        mReqBanner = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mBannerListener != null) {
                    mBannerListener.bannerResize(frame);
                }
            }
        });
    }

    @Override
    public void infeedDidFail(final Exception error) {
        mReqInfeed = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                stackEnd(error);

                // reCreateInfeed needs an InfeedFrame, so a plain frame is converted first,
                // keeping its width.
                if (!(mFrame instanceof InfeedFrame)) {
                    mFrame = new InfeedFrame(mFrame.getWidth());
                }

                if (!reCreateInfeed((InfeedFrame) mFrame, mPreference)) {
                    loadEndWithException(error);
                    onDidFail();
                    if (mInfeedListener != null) {
                        AdError errorAdapter;
                        if (error instanceof TimeoutException) {
                            errorAdapter = new TimeOutError();
                        } else {
                            errorAdapter = new NoAdError();
                        }

                        mInfeedListener.infeedDidFail(errorAdapter);
                    }
                }
            }
        });
    }

    @Override
    public void infeedDidLoad(final View view, final int height) {
        mReqInfeed = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                onDidLoad();

                if (mInfeedListener == null) {
                    return;
                }
                if (mRequestContainer) {
                    int width = (int) SDKUtils.convertDpToPixel(mFrame.getWidth(), mContext);
                    int heightToConvert = (int) SDKUtils.convertDpToPixel(height, mContext);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, heightToConvert);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mContainerView = new RefreshableBannerView(mContext, mFrame, mPreference, mPlacementId, mRefreshRate, mCurrentAdapter, view);
                    mContainerView.setRefreshStatus(mIsBannerRefreshEnabled);
                    mContainerView.setLayoutParams(params);
                    mContainerView.setGravity(Gravity.CENTER);
                    mContainerView.setClickListener(AdsFactory.this);
                    mContainerView.setRefreshListener(AdsFactory.this);
                    mInfeedListener.infeedDidLoad(mContainerView, height);

                } else {
                    mInfeedListener.infeedDidLoad(view, height);
                }
            }
        });
    }

    @Override
    public void interstitialDidFail(final Exception error) {

        if (error instanceof AdExpiredError) {
            setInterGlobalFail(error);
        } else {

            mReqInter = false;
            mHandler.post(() -> {
                stackEnd(error);
                if (!reCreateInterstitial(mPreference, mAutoDisplay)) {
                    stopPlacementTimeout();
                    mFailInter = true;
                    loadEndWithException(error);
                    onDidFail();
                    if (mAutoDisplay) {
                        mCurrentFactoryIsShowingInterstitial = false;
                    }
                    if (mInterstitialListener != null) {
                        AdError errorAdapter;
                        if (error instanceof TimeoutException) {
                            errorAdapter = new TimeOutError(error.getMessage());
                        } else {
                            errorAdapter = new NoAdError(error.getMessage());
                        }
                        setInterGlobalFail(errorAdapter);
                    }
                }
            });
        }
    }

    @Override
    public void interstitialDidLoad() {
        mReqInter = false;
        if (!mFailInter) {
            stopPlacementTimeout();
            mHandler.post(() -> {
                onDidLoad();

                if (mAutoDisplay) {
                    if (!displayInterstitial()) {
                        onDidFailInterstitial();
                    }
                } else {
                    mDidCreateInter = mPlacementId;
                }

                if (mInterstitialListener != null) {
                    mInterstitialListener.interstitialDidLoad();
                }
            });
        }
    }

    @Override
    public void interstitialDidShown() {
        mHandler.post(() -> {
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDidShown();
            }
        });
    }

    @Override
    public void interstitialDisappear() {
        mHandler.post(() -> {
            mCurrentFactoryIsShowingInterstitial = false;
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDisappear();
            }
        });
    }

    @Override
    public void onAdClicked() {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mClickListener != null) {
                    mClickListener.onAdClicked();
                }
            }
        });
    }

    @Override
    public void nativeObjectDidFail(final Exception error) {
        mReqNative = false;

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                stackEnd(error);

                if (!reCreateNative(mPreference, mWithOutCover)) {
                    loadEndWithException(error);
                    onDidFail();
                    if (mNativeListener != null) {
                        AdError errorAdapter;
                        if (error instanceof TimeoutException) {
                            errorAdapter = new TimeOutError(error.getMessage());
                        } else {
                            errorAdapter = new NoAdError(error.getMessage());
                        }
                        mNativeListener.nativeObjectDidFail(errorAdapter);
                    }
                }
            }
        });
    }


    // ------------------------------------------------------------------------------------------
    // Listeners of ads methods
    // ------------------------------------------------------------------------------------------

    @Override
    public void nativeObjectDidLoad(final NativeObject myNativeObject) {
        // Records success on the main thread, then hands the native object to the listener.
        mReqNative = false;

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                onDidLoad();
                if (mNativeListener != null) {
                    mNativeListener.nativeObjectDidLoad(myNativeObject);
                }
            }
        });
    }

    @Override
    public void nativeAdCollectionDidLoad(final ArrayList<NativeObject> nativeObjectList) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onDidLoad();
                if (mNativeCollectionListener != null) {
                    mNativeCollectionListener.nativeAdCollectionDidLoad(nativeObjectList);
                }
            }
        });
    }

    @Override
    public void nativeAdCollectionDidFail(final Exception error) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onDidFail();
                if (mNativeCollectionListener != null) {
                    AdError errorAdapter;
                    if (error instanceof TimeoutException) {
                        errorAdapter = new TimeOutError();
                    } else {
                        errorAdapter = (AdError) error;
                    }
                    mNativeCollectionListener.nativeAdCollectionDidFail(errorAdapter);
                }
            }
        });
    }

    @Override
    public void onRewardedVideoLoaded() {
        stopPlacementTimeout();
        mReqVideo = false;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdsFactoryHolder.getInstance().register(mContext, AdsFactory.this, mPlacementId);
                onDidLoad();
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoLoaded();
                }
            }
        });
    }

    @Override
    public void onRewardedVideoAppeared() {
        AdsFactoryHolder.getInstance().setEnabled(false);
        mHandler.post(() -> {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onRewardedVideoAppeared();
            }
        });
    }

    @Override
    public void onRewardedVideoClicked() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoClicked();
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClosed() {
        AdsFactoryHolder.getInstance().setEnabled(true);
        mHandler.post(() -> {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onRewardedVideoClosed();
            }
        });
    }

    @Override
    public void onRewardedVideoError(final Exception error) {
        mReqVideo = false;
        mHandler.post(() -> {
            stackEnd(error);

            if (!reCreateRewardedVideo(mPreference)) {
                stopPlacementTimeout();
                onDidFail();
                loadEndWithException(error);
                if (mRewardedVideoListener != null) {
                    AdError errorAdapter;
                    if (error instanceof TimeoutException) {
                        errorAdapter = new TimeOutError(error.getMessage());
                    } else {
                        errorAdapter = new NoAdError(error.getMessage());
                    }
                    mRewardedVideoListener.onRewardedVideoError(errorAdapter);
                }
            }
        });
    }

    @Override
    public void onUserRewardEarned(final VideoReward videoReward) {
        mHandler.post(() -> {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onUserRewardEarned(videoReward);
            }
        });
    }

    /**
     * Convenience overloads: each forwards to the matching create method, passing null for any
     * frame or preference left out; native defaults to showing the cover.
     */
    public void loadNative() {
        createNative(null, false);
    }

    public void loadNativeWithOutCover() {
        createNative(null, true);
    }

    public void loadNativeCollection(int maxItems) {
        createNativeCollection(maxItems, null, false);
    }

    public void loadNativeCollectionWithOutCover(int maxItems) {
        createNativeCollection(maxItems, null, true);
    }

    public void loadBanner() {
        createBanner(null, null);
    }

    public void loadBanner(Preference preference) {
        createBanner(null, preference);
    }

    public void loadInfeed() {
        createInfeed(null, null);
    }

    public void loadInfeed(InfeedFrame frame) {
        createInfeed(frame, null);
    }

    public void loadInfeed(Preference preference) {
        createInfeed(null, preference);
    }

    /**
     * Without an explicit flag, interstitials are displayed automatically as soon as they load.
     */
    public void loadInterstitial() {
        createInterstitial(null, true);
    }

    public void loadInterstitial(boolean isAutoDisplay) {
        createInterstitial(null, isAutoDisplay);
    }

    public void loadInterstitial(Preference preference) {
        createInterstitial(preference, true);
    }

    @Override
    public boolean showRewardedVideo() {
        boolean result = false;
        if (AdsFactoryHolder.getInstance().isActiveFor(mContext, mPlacementId)) {
            AdsFactory currentRunningFactory = AdsFactoryHolder.getInstance().getAdsFactory();
            AdsFactoryHolder.getInstance().clear();
            if (currentRunningFactory != null && currentRunningFactory.mCurrentAdapter != null) {
                currentRunningFactory.setRewardedVideoListener(mRewardedVideoListener);
                result = currentRunningFactory.mCurrentAdapter.showRewardedVideo();
            }
        }
        return result;
    }

    @Override
    public boolean isRewardedVideoReady() {
        boolean result = false;
        if (AdsFactoryHolder.getInstance().isActiveFor(mContext, mPlacementId)) {
            AdsFactory currentRunningFactory = AdsFactoryHolder.getInstance().getAdsFactory();
            if (currentRunningFactory != null && currentRunningFactory.mCurrentAdapter != null) {
                result = currentRunningFactory.mCurrentAdapter.isRewardedVideoReady();
            }
        }
        return result;
    }

    /**
     * Order matters. The duplicate guard runs first. A video already registered for this placement
     * is reported as loaded without a new request. While a video is on screen, the request is
     * refused. Every AdError goes to the private onRewardedVideoError(AdError), which ends the
     * request without a retry.
     */
    public void loadRewardedVideo(Preference preference) {
        AdError error;
        try {
            if (mLastPlacementIdVideo.equals(mPlacementId)) {
                if (mReqVideo) {
                    throw new LastIdError();
                }
            } else {
                mLastPlacementIdVideo = mPlacementId;
            }

            mReqVideo = true;

            // Lowers mReqVideo, raised just above, through rewardedVideolAlreadyLoaded, so a later
            // request for the same placement is not taken for a duplicate.
            if (AdsFactoryHolder.getInstance().isActiveFor(mContext, mPlacementId)) {
                rewardedVideolAlreadyLoaded();
                return;
            } else if (!AdsFactoryHolder.getInstance().isEnabled()) {
                throw new AlreadyShownRewardedError();
            }
            mPreference = AdRequestUtils.buildRequestPreference(preference, mKeyWords, mAdSharedPreferences, mContext);
            initializeRequest("createRewardedVideo", preference);
            startPlacementTimeout();

            boolean isRequestingAd = reCreateRewardedVideo(mPreference);
            if (isRequestingAd) {
                sNumberOfRunningFactory++;
            } else {
                stopPlacementTimeout();
                eventEnd("-1");
            }
            mBusy = isRequestingAd;
            if (!mBusy) {
                throw new NoAdError();
            } else {
                return;
            }
        } catch (AdError adError) {
            error = adError;
        }

        onRewardedVideoError(error);
    }

    /**
     * Reports a load for an ad already held by the shared holder, without touching counters, busy
     * state or analytics.
     */
    private void rewardedVideolAlreadyLoaded() {
        mReqVideo = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoLoaded();
                }
            }
        });
    }

    /**
     * The size-free overloads pass 0 for both dimensions, so createThumbnail records no size in
     * the debug event.
     */
    public void loadThumbnail() {
        createThumbnail(null, 0, 0, 2, 0, 0);
    }

    public void loadThumbnail(int gravity, int leftRight, int topBottom) {
        createThumbnail(null, 0, 0, gravity, leftRight, topBottom);
    }

    public void loadThumbnail(int maxWidth, int maxHeight) {
        createThumbnail(null, maxWidth, maxHeight, 2, 0, 0);
    }

    public void loadThumbnail(int maxWidth, int maxHeight, int gravity, int leftRight, int topBottom) {
        createThumbnail(null, maxWidth, maxHeight, gravity, leftRight, topBottom);
    }

    @Override
    public boolean isInterstitialReady() {
        boolean result = false;
        if (mCurrentAdapter != null && !mCurrentAdapter.isInterstitialConsumed()) {
            result = mCurrentAdapter.isInterstitialReady();
        }
        return result;
    }

    @Override
    public boolean isThumbnailReady() {
        boolean result = false;
        if (mCurrentAdapter != null) {
            result = mCurrentAdapter.isThumbnailReady();
        }
        return result;
    }

    @Override
    public boolean showThumbnail(Activity activity) {
        boolean isSuccess = false;

        if (mCurrentAdapter != null) {
            isSuccess = mCurrentAdapter.showThumbnail(activity);
            if (!isSuccess) {
                DebugLog.d(TAG, "Display thumbnail failed");
            }
        } else {
            DebugLog.d(TAG, "You must do an thumbnail request");
        }

        return isSuccess;
    }

    public void loadBanner(Frame frame) {
        createBanner(frame, null);
    }

    public void loadBanner(Frame frame, Preference preference) {
        createBanner(frame, preference);
    }

    public void loadInfeed(InfeedFrame frame, Preference preference) {
        createInfeed(frame, preference);
    }

    public void loadInterstitial(Preference preference, boolean isAutoDisplay) {
        createInterstitial(preference, isAutoDisplay);
    }

    public void loadNative(Preference preference) {
        createNative(preference, false);
    }

    public void loadNativeWithOutCover(Preference preference) {
        createNative(preference, true);
    }

    public void loadNativeCollection(int maxItems, Preference preference) {
        createNativeCollection(maxItems, preference, false);
    }

    public void loadNativeCollectionWithOutCover(int maxItems, Preference preference) {
        createNativeCollection(maxItems, preference, true);
    }

    public void loadThumbnail(Preference preference) {
        createThumbnail(preference, 0, 0, 2, 0, 0);
    }

    public void loadThumbnail(Preference preference, int gravity, int leftRight, int topBottom) {
        createThumbnail(preference, 0, 0, gravity, leftRight, topBottom);
    }

    public void loadThumbnail(Preference preference, int maxWidth, int maxHeight) {
        createThumbnail(preference, maxWidth, maxHeight, 2, 0, 0);
    }

    public void loadThumbnail(Preference preference, int maxWidth, int maxHeight, int gravity, int leftRight, int topBottom) {
        createThumbnail(preference, maxWidth, maxHeight, gravity, leftRight, topBottom);
    }

    @Override
    public void thumbnailDidLoad() {
        mReqThumbnail = false;

        mHandler.post(() -> {
            onDidLoad();
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidLoad();
            }
        });
    }

    @Override
    public void thumbnailDidClicked() {
        // Not used
    }

    @Override
    public void thumbnailDidDisplayed() {
        // Not used
    }

    @Override
    public void thumbnailDidClosed() {

        mHandler.post(() -> {
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidClosed();
            }
        });

    }

    @Override
    public void thumbnailDidFail(final Exception error) {
        mReqThumbnail = false;

        mHandler.post(new Runnable() {

            @Override
            public void run() {

                stackEnd(error);

                if (!reCreateThumbnail()) {
                    onDidFail();
                    if (mThumbnailListener != null) {
                        loadEndWithException(error);
                        if (error instanceof TimeoutException) {
                            mThumbnailListener.thumbnailDidFail(new TimeOutError());
                        } else {
                            mThumbnailListener.thumbnailDidFail(new NoAdError());
                        }
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------------------------------
    // Useful Methods
    // ------------------------------------------------------------------------------------------

    public void setHandler(Handler handler) {
        // Replaces the handler that every listener callback and retry is posted to;
        // releaseCallbacks clears that same handler.
        mHandler = handler;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * Changes the live container if there is one and the default used for containers created
     * later.
     */
    public void toggleRefresh(boolean enable) {
        if (mContainerView != null) {
            mContainerView.setRefreshStatus(enable);
        }
        mIsBannerRefreshEnabled = enable;
    }

    /**
     * Read when a banner or infeed load arrives, so it must be set before then to take effect.
     */
    void setRefreshable(boolean enable) {
        mRequestContainer = enable;
    }


    public PlacementTimeoutController getPlacementTimeoutController() {
        return placementTimeoutController;
    }

    /**
     * The app id is derived before the placement is stored; then the config expiry is checked and
     * the SDK re-initialized if needed.
     */
    public void setPlacementId(String placementId) {

        setPlacementIdAppId(placementId);

        mPlacementId = placementId;
        setPlacementEvent();
    }

    /**
     * Acts only when no app id is set yet and the SDK is initialized: the first path segment of
     * the placement id becomes the shared app id and is also saved in shared preferences. An empty
     * segment only logs the expected format.
     */
    private void setPlacementIdAppId(String placementId) {
        if (AdsFactory.sAppId == null) {
            if (MobileAds.isInitialized()) {
                if (!AdRequestUtils.extractFirstPathSegment(placementId).isEmpty()) {
                    AdsFactory.sAppId = AdRequestUtils.extractFirstPathSegment(placementId);
                    AdSharedPreferences adSharedPreferences = new AdSharedPreferences(mContext);
                    adSharedPreferences.setAppId(AdsFactory.sAppId);
                } else {
                    Log.e(TAG, "You must put you placementId in this format : /YOUR_APP_ID/PLACEMENT_ID");
                }
            } else {
                Log.e(TAG, "SDK is not initialized. You must call MobileAds.initialize(...) before this operation.");
            }
        }
    }

    /**
     * Replaces the store used for capping checks and for building request preferences.
     */
    public void setSharedPreferences(AdSharedPreferences sharedPreferences) {
        mAdSharedPreferences = sharedPreferences;
    }


    /**
     * Values up to 1000 ms are ignored; passing 1000 keeps the previous value, 3000 by default.
     */
    public void setTimeOutGlobal(int timeOutGlobal) {
        if (timeOutGlobal > 1000) {
            mTimeOutGlobal = timeOutGlobal;
        }
    }

    /**
     * Returns the host app's versionName from PackageManager, or an empty string when the package
     * lookup fails.
     */
    public String getVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return pInfo.versionName;
    }

    /**
     * Both overloads write to the debug event only, and only after initializeRequest has built it.
     */
    private void addEventExtra(int width, int height) {
        if (mIsModeDebug && mEvent != null) {
            mEvent.setFrame(width, height);
        }
    }

    private void addEventExtra(boolean autoDisplay) {
        if (mIsModeDebug && mEvent != null) {
            mEvent.setAutoDisplay(autoDisplay);
        }
    }

    /**
     * Initialize sdk.
     *
     * @param context the application context
     * @param appId   the app id
     */
    public static void initialize(Context context, String appId) {
        // Both public entry points only store appId in the shared static field through the private
        // overload; no other setup happens here.
        initialize(context, appId, false);
    }

    /**
     * Initialize for cordova.
     *
     * @param context the application context
     * @param appId   the app id
     */
    public static void initializeForCordova(Context context, String appId) {
        initialize(context, appId, true);
    }


    private static void initialize(Context context, String appId, boolean forCordova) {
        AdsFactory.sAppId = appId;
    }

    /**
     * Sets the global debug flag, which adapters built later read in setDebugMode, and gives the
     * same value to the tracking handler as consent.
     */
    public static void setDebugModeEnabled(boolean enabled) {
        Constants.DEBUG_MODE = enabled;
        if (enabled) {
            TrackingsHandler.getInstance().setConsent(true);
        } else {
            TrackingsHandler.getInstance().setConsent(false);
        }
    }


    // Reports a timeout to the listener of the given ad type
    private void initTimeOutTaskFailType(AdsType type) {

        // Interstitials go through onDidFailInterstitial, which raises mFailInter so a late load
        // is ignored; every other listed type gets an AdError("Time Out") through its error
        // helper. Types not listed, such as app-open, do nothing.
        switch (type) {
            case AdsTypeBanner:
                onBannerError(new AdError("Time Out"));
                break;

            case AdsTypeInterstitial:
                onDidFailInterstitial();
                break;

            case AdsTypeVideo:
                onRewardedVideoError(new AdError("Time Out"));
                break;

            case AdsTypeNative:
                onNativeError(new AdError("Time Out"));
                break;

            case AdsTypeInfeed:
                onInfeedError(new AdError("Time Out"));
                break;

            case AdsTypeThumbnail:
                onThumbnailError(new AdError("Time Out"));
                break;

            default:
                break;
        }
    }

    /**
     * Re-initializes with the stored app id when the config's expiry date has passed, or when
     * either date cannot be obtained. Example: an expiry of yesterday triggers it, an expiry of
     * tomorrow does not. Nothing happens without an app id.
     */
    private void setPlacementEvent() {
        Date initializationDate = SDKUtils.getDate(DependencyProvider.INSTANCE.getDispatcherConfig().getExpires());
        Date currentDate = SDKUtils.getCurrentDate();
        if (initializationDate != null && currentDate != null) {
            if (currentDate.after(initializationDate)) {
                if (sAppId != null) {
                    ReInitializer.reinitialize(mContext, sAppId);
                }
            }
        } else {
            if (sAppId != null) {
                ReInitializer.reinitialize(mContext, sAppId);
            }
        }
    }

    @Override
    public void releaseMemory() {
        releaseMemoryWhenBusy();
        releaseCollection();
        releaseCallbacks();
        currentAdServer = null;
        super.releaseMemory();
    }

    /**
     * Skipped while an interstitial is showing, so the adapter and pending callbacks such as
     * interstitialDisappear survive until it closes.
     */
    private void releaseCallbacks() {
        if (!mCurrentFactoryIsShowingInterstitial) {
            releaseCurrentAdapter();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Lowers the counter for a request cut short and, in debug mode, records and sends its
     * cancellation. Clearing the showing flag here lets releaseCallbacks, which runs next, free an
     * adapter that was waiting to auto-display.
     */
    private void releaseMemoryWhenBusy() {
        if (isBusy()) {
            mBusy = false;
            sNumberOfRunningFactory--;
            if (mIsModeDebug) {
                Exception CancelErrorException = new Exception("This operation has been canceled");
                loadEndWithException(CancelErrorException);
                stackEnd(CancelErrorException);
                TrackingEventSender.getInstance().startDelivery(mEvent, mContext);
            }


            if (mCurrentFactoryIsShowingInterstitial) {
                mCurrentFactoryIsShowingInterstitial = false;
            }
        }
    }

    /**
     * Creates an entry for the server at the current priority when none exists. Codes: null 1,
     * TimeoutException 3, AdapterNotFoundError 7, BlockedByGDPRError 10, anything else 2; only
     * codes 1, 3 and 2 add text to the details. With no server at all, only the text is written,
     * by filRequestDetails.
     */
    private void stackEnd(Exception e) {
        if (mIsModeDebug) {

            if (mStack == null) {
                initializeStack(DependencyProvider.INSTANCE.getDispatcherConfig().findAdServer(mPlacementId, mCurrentAdapterPriority));
            }
            if (mStack != null) {
                if (e == null) {
                    mStack.finish("1");
                    mRequestDetails = mRequestDetails + "success\n";
                } else if (e instanceof TimeoutException) {
                    mStack.finish("3");
                    mRequestDetails = mRequestDetails + "fail time out\n";
                } else if (e instanceof AdapterNotFoundError) {
                    mStack.finish("7");
                } else if (e instanceof BlockedByGDPRError) {
                    mStack.finish("10");
                } else {
                    mStack.finish("2");
                    mRequestDetails = mRequestDetails + "noAd\n";
                }
            } else {
                filRequestDetails(e);
            }
        }
    }

    /**
     * Same text as stackEnd for success, timeout and other failures, used when no stack entry can
     * be built.
     */
    private void filRequestDetails(Exception e) {
        if (e == null) {
            mRequestDetails = mRequestDetails + "success\n";
        } else if (e instanceof TimeoutException) {
            mRequestDetails = mRequestDetails + "fail time out\n";
        } else {
            mRequestDetails = mRequestDetails + "noAd\n";
        }
    }

    /**
     * Records the adapter's timeout on the stack entry and opens a pending analytics request for
     * the server at the current priority; onDidLoad closes it with 1, catchAnalytics with 2 or 3.
     */
    private void loadStarted(AdsAdapter adapter) {
        stackStart(adapter.getTimeOut() + "");
        AdServer adServer = DependencyProvider.INSTANCE.getDispatcherConfig().findAdServer(mPlacementId, mCurrentAdapterPriority);
        if (adServer != null) {
            AdRequestTracker.getInstance().setPendingRequest(mPlacementId, adServer.getName(), mCurrentAdapterPriority);
        }
    }

    /**
     * A null exception is ignored, so only real failures reach analytics.
     */
    private void loadEndWithException(Exception e) {
        if (e != null) {
            catchAnalytics(e);
        }
    }

    /**
     * True from the moment an adapter accepts a request until it loads, finally fails, or the
     * factory is released.
     */
    public boolean isBusy() {
        return mBusy;
    }

    /**
     * Debug only; it does nothing when no stack entry exists yet.
     */
    private void stackStart(String timeout) {
        if (mIsModeDebug) {
            if (mStack != null) {
                mStack.setTimeout(timeout);
            }
        }
    }

    /**
     * Stores the view's y position on screen in a global constant shared by all infeed ads; it is
     * read at call time, so the view should already be laid out.
     */
    public void setInfeedMarginTopParalex(View topView) {
        int[] location = new int[2];

        topView.getLocationOnScreen(location);

        Constants.MARGIN_TOP_PARALEX = location[1];
    }

    @Override
    public void onAdSessionEvent(AdSessionEvent adSessionEvent) {
        if (adSessionEvent instanceof AdSessionInitEvent) {
            handleAdSessionInitEvent((AdSessionInitEvent) adSessionEvent);
        } else if (adSessionEvent instanceof AdSessionExceptionEvent) {
            handleAdSessionLoadErrorEvent((AdSessionExceptionEvent) adSessionEvent);
            handleAdSessionLoadErrorEventForAnalytics((AdSessionExceptionEvent) adSessionEvent);
        } else if (adSessionEvent instanceof AdapterSessionInitEvent) {
            // Builds an AdServer with only a name and priority, with an empty string and empty
            // collections for the rest, so initializeStack can label the stack entry.
            AdServer adServer = new AdServer(((AdapterSessionInitEvent) adSessionEvent).getAdServerName(), ((AdapterSessionInitEvent) adSessionEvent).getPriority(), "", Collections.EMPTY_MAP, Collections.EMPTY_LIST);
            initializeStack(adServer);
        } else if (adSessionEvent instanceof AdapterCreateErrorEvent) {
            AdapterCreateErrorEvent adapterCreateErrorEvent = (AdapterCreateErrorEvent) adSessionEvent;
            AdapterNotFoundError adapterError = new AdapterNotFoundError("No adapter found for ad server: " +  adapterCreateErrorEvent.getAdServerName());
            stackEnd(adapterError);
        } else if (adSessionEvent instanceof AdapterAdLoadStartEvent) {
            AdapterAdLoadStartEvent adapterAdLoadStartEvent = (AdapterAdLoadStartEvent) adSessionEvent;
            stackStart(String.valueOf(adapterAdLoadStartEvent.getAdServerTimeout()));
            AdRequestTracker.getInstance().setPendingRequest(adapterAdLoadStartEvent.getPlacementId(), adapterAdLoadStartEvent.getAdServerName(), adapterAdLoadStartEvent.getPriority());
        } else if (adSessionEvent instanceof AdapterAdLoadErrorEvent) {
            stackEnd(((AdapterAdLoadErrorEvent) adSessionEvent).getException());
        } else if (adSessionEvent instanceof AdapterAdLoadSuccessEvent) {
            AdapterAdLoadSuccessEvent adapterAdLoadSuccessEvent = (AdapterAdLoadSuccessEvent) adSessionEvent;
            stackEnd(null);
            eventEnd("1");
            AdRequestTracker.getInstance().completePendingRequest(adapterAdLoadSuccessEvent.getContext(), adapterAdLoadSuccessEvent.getPlacementId(), adapterAdLoadSuccessEvent.getAdServerName(), adapterAdLoadSuccessEvent.getPriority(), 1);

            if (mAdSharedPreferences != null) {
                if (mIsModeDebug && mPreference != null) {
                    ShakeDetector.getInstance(mContext).enqueue(mPlacementId, mPreference, mRequestDetails, mFrame);
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Refresh Listeners
    // ------------------------------------------------------------------------------------------

    @Override
    public void onRefreshSucceed() {
        // Refresh results from the banner container are posted to the main thread before reaching
        // the app's RefreshListener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshSucceed();
                }
            }
        });
    }

    @Override
    public void onRefreshFailed(Exception error) {
        // The refresh error is passed to the listener unchanged, without the TimeOutError or
        // NoAdError mapping used for loads.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshFailed(error);
                }
            }
        });
    }
}
