/*
 * Runs one in-app header-bidding request against the Callara bidding SDK and turns the winning
 * result into ad objects. The constructor reads site, page, format and timeout values from the
 * Server parameters and configures the SDK. A create method then posts a timeout on the main
 * looper and starts a BiddingManager. Its callback, like the timeout runnable, ends in smartLoaded
 * or smartFail, which share the mSmartActive flag, so only the first outcome reaches the
 * CallaraListener. Later calls wrap a BiddingResult in a BannerView or InterstitialAdManager,
 * relay its events to a listener object by reflection, and read its price and currency.
 */
package com.zalnelia.bluestack.mediation;

import ad.response.AdInfo;
import ad.response.AdPlacement;
import ad.response.AdState;
import banner.BannerView;
import bidding.BiddingManager;
import bidding.BiddingResult;
import bidding.Currency2;
import bidding.FormatType;
import sdkerror.SasException;
import interstitial.InterstitialAdManager;
import sdk.SdkConfiguration;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.listener.CallaraListener;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.Server;
import com.zalnelia.bluestack.util.StackHB;

import java.lang.reflect.Method;

/**
 * Callara bidding adapter for one in-app header-bidding request. It reports a single outcome,
 * load, failure or timeout, to its CallaraListener and then goes inactive.
 */
public class CallaraBiddingAdapter extends AdsAdapter {
    private static final String TAG = "CallaraBiddingAdapter";
    public static final int DEFAULT_CODE = 0;
    private long mSiteIdSmart;
    private long mPageIdSmart;
    private long mFormatIdSmart;
    /**
     * Passed back unchanged to the CallaraListener with the outcome, so the caller can match the
     * report to its request.
     */
    private final String mTokenKey;
    private final Context mContext;
    /**
     * Starts true and is cleared by the first outcome; smartLoaded, smartFail and the timeout
     * runnable all check it, so at most one report is delivered.
     */
    private boolean mSmartActive = true;
    /**
     * Delay in ms for the timeout runnable; 1100 when the timeoutms parameter is absent or not a
     * number, 0 when no server was given.
     */
    private long mSmartServerTimeout;
    private final boolean mIsModeDebug;
    /**
     * Created only in debug mode; it gets onStart with the timeout, then onEnd with 1 for a load,
     * 2 for a failure and 3 for a timeout.
     */
    private StackHB mStackHB;
    /**
     * Set at construction; the load and fail logs print the elapsed ms from this moment.
     */
    private final long mStartTime;
    private Runnable mRunnable;
    /**
     * Both are null until initTimeoutRunnable runs and again after cancelTimeOut, and a null
     * handler turns scheduling and cancelling into no-ops.
     */
    private Handler mTimeoutHandler;
    private CallaraListener mCallaraListener;
    private Frame bannerFrame;

    public CallaraBiddingAdapter(Server server, Context contextInput, CallaraListener listener, String smartKey, boolean isModeDebug) {
        super(contextInput);
        this.mContext = contextInput;
        mCallaraListener = listener;
        mTokenKey = smartKey;
        mStartTime = System.currentTimeMillis();
        mIsModeDebug = isModeDebug;
        // mStartTime and mIsModeDebug are set before initKey, because initKey can create the debug
        // stack or report a failure at once, and both of these read them.
        initKey(server);
    }


    /**
     * Create Banner Ad
     * @param frame frame
     * @param keyword preference object
     * @return boolean
     * */
    @Override
    public boolean createBanner(Frame frame,Preference keyword) {
        // Kept for getPreferredHeightGeneric, which hands this frame to AdSizeCalculator; the
        // parent still does its own banner setup.
        bannerFrame = frame;
        return super.createBanner(frame, keyword);
    }

    /**
     * Starts a banner bid for the ad slot named by tag. The outcome arrives through
     * biddingCallback, or through smartFail when the SDK is not configured, when setup throws, or
     * when the timeout fires first.
     */
    public void createBanner(final Preference keywordName, final String tag) {
        // The timeout is posted before the configuration check, so an immediate failure below has
        // to cancel it, and smartFail does that.
        scheduleTimeOut();
        if(SdkConfiguration.INSTANCE.isConfigured()){
            AdPlacement bannerAdPlacement = new AdPlacement(mSiteIdSmart, mPageIdSmart, mFormatIdSmart, "banner-inapp-bidding");
            bannerAdPlacement.setAdSlotId(tag);

            BiddingManager biddingManager = new BiddingManager(mContext.getApplicationContext(), bannerAdPlacement, FormatType.BANNER, Currency2.valueOf("EUR"));
            try {
                biddingManager.setCallback(biddingCallback());
                biddingManager.loadAd();
            } catch (Exception e) {
                // Any exception from setting the callback or starting the load is reported as an
                // ordinary failure, which ends the request.
                smartFail("Banner AdUnit NULL");
            }
        } else {
            smartFail("Banner AdUnit NULL");
        }

    }

    /**
     * Infeed
     */
    public void createInfeed(final Preference keywordName, final String tag) {
        // Same flow as createBanner: infeed uses the banner placement label and FormatType.BANNER
        // and differs only in its failure messages.
        scheduleTimeOut();
        if(SdkConfiguration.INSTANCE.isConfigured()){
            AdPlacement infeedAdPlacement = new AdPlacement(mSiteIdSmart, mPageIdSmart, mFormatIdSmart, "banner-inapp-bidding");
            infeedAdPlacement.setAdSlotId(tag);
            BiddingManager biddingManager = new BiddingManager(mContext.getApplicationContext(), infeedAdPlacement, FormatType.BANNER, Currency2.valueOf("EUR"));
            try {
                biddingManager.setCallback(biddingCallback());
                biddingManager.loadAd();
            } catch (Exception e) {
                smartFail("Infeed AdUnit NULL");
            }
        } else {
            smartFail("Infeed AdUnit NULL");
        }

    }


    /**
     * Create Interstitial
     * @param keyword keyword name
     * @param gdprState flag passed to the parent adapter
     * @return boolean result of the parent adapter
     */
    @Override
    public boolean createInterstitial(final Preference keyword, boolean gdprState) {
        // Delegates unchanged; the bid itself is started by the overload that takes a slot tag.
        return super.createInterstitial(keyword, gdprState);
    }

    /**
     * Interstitial variant of the same flow, using the interstitial placement label and
     * FormatType.INTERSTITIAL; getInterstitialSmart later turns the result into an ad.
     */
    public void createInterstitial(final Preference keywordName, final String tag) {
        scheduleTimeOut();
        if(SdkConfiguration.INSTANCE.isConfigured()){
            AdPlacement interstitialAdPlacement = new AdPlacement(mSiteIdSmart, mPageIdSmart, mFormatIdSmart, "interstitial-inapp-bidding");
            interstitialAdPlacement.setAdSlotId(tag);
            BiddingManager biddingManager = new BiddingManager(mContext.getApplicationContext(), interstitialAdPlacement, FormatType.INTERSTITIAL, Currency2.valueOf("EUR"));
            try {
                biddingManager.setCallback(biddingCallback());
                biddingManager.loadAd();
            } catch (Exception e) {
                smartFail("Interstitial AdUnit NULL");
            }
        } else {
            smartFail("Interstitial AdUnit NULL");
        }

    }

    /**
     * Fails at once without posting a timeout, so the listener gets failSmart unless an earlier
     * outcome has already ended this adapter.
     */
    public void createRewardedVideo(final Preference keywordName, final String tag) {
        // Rewarded videos are not supported: no bid
        smartFail("Rewarded videos are not supported");
    }


    /**
     * Enable Logging
     * @param enable boolean
     * */
    public void enableLogging(boolean enable) {
        // Sets logging on the shared SDK singleton, so the setting holds for every adapter, not
        // just this one.
        SdkConfiguration.INSTANCE.setLoggingEnabled(enable);
    }


    /**
     * Translate Distance Smart
     * @param smartObject smart object
     * @return int
     */
    public int getPreferredHeightGeneric(Object smartObject) {
        // Starts from 50 dp converted to pixels. Only an AdInfo with a context replaces it with
        // the size computed from the ad and bannerFrame, and the pixel value is converted back to
        // dp on return.
        int heightValue = (int) SDKUtils.convertDpToPixel(50.0F, mContext);
        if (smartObject instanceof AdInfo) {
            if (mContext != null) {
                heightValue = AdSizeCalculator.getAdHeightPx(mContext, (AdInfo) smartObject,bannerFrame);
            }
        }
        return (int) SDKUtils.convertPixelsToDp(heightValue, mContext);
    }

    /**
     * Get Semantic parameter if exists on keyword name parameter
     * @param keyword keyword
     * @return String parameter
     * */
    private String getSemanticTag(Preference keyword) {
        int startIndex = keyword.getKeyword().indexOf("semantic=") + 9;
        String tag = keyword.getKeyword().substring(startIndex);
        if (tag != null && tag.contains(";")) {
            tag = tag.substring(0, tag.indexOf(";"));
        }
        return tag;
    }

    /**
     * Initialize All Smart Keys Config
     */
    private void initKey(Server server) {
        // With a null server the request fails at once: the ids and timeout keep their zero
        // defaults and no handler is created, so later create calls cannot post a timeout.
        if (server != null) {
            mSiteIdSmart = SDKUtils.stringToInt(server.getParameter().get("siteId"));
            try {
                // A missing or malformed pageId becomes -1, which initSASConfiguration treats as
                // missing and turns into a failure.
                mPageIdSmart = Long.parseLong(server.getParameter().get("pageId"));
            } catch (Exception e) {
                mPageIdSmart = -1L;
            }
            mFormatIdSmart = SDKUtils.stringToInt(server.getParameter().get("formatId"));
            // initTimeout runs before initSASConfiguration, so the debug StackHB and the timeout
            // runnable already exist when an id failure is recorded.
            initTimeout(server);
            initSASConfiguration();
        } else {
            smartFail("AdUnit Id NULL");
        }
    }

    /**
     * Initialize SDK SAS Config
     */
    private void initSASConfiguration() {
        // isValidIdSmart returns true when an id is -1, so the SDK is configured only when all
        // three ids are set; otherwise the request fails during construction.
        if (!isValidIdSmart(mFormatIdSmart, mPageIdSmart, mSiteIdSmart)) {
            SdkConfiguration.INSTANCE.configure(mContext);
        } else {
            smartFail("AdUnit Id NULL");
        }
    }

    /**
     * Initialize Timeout Configuration and HB Times
     */
    private void initTimeout(Server server) {
        try {
            // A value that does not parse, or an absent key, falls back to 1100 ms.
            String timeout = server.getParameter().get("timeoutms");
            if (timeout != null) {
                mSmartServerTimeout = Long.parseLong(timeout);
            } else {
                mSmartServerTimeout = 1100L;
            }
        } catch (Exception e) {
            mSmartServerTimeout = 1100L;
        }
        // In debug mode the stack opens with the timeout as text; for example, the default gives
        // onStart("1100").
        if (mIsModeDebug) {
            mStackHB = new StackHB("smartAdserverRtbHBinApp");
            mStackHB.onStart(String.valueOf(mSmartServerTimeout));
        }
        initTimeoutRunnable();
    }

    /**
     * Initialize Timeout Callback
     */
    private void initTimeoutRunnable() {
        // Bound to the main looper, so the timeout check runs on the main thread.
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // A timeout that arrives after an outcome does nothing; usually cancelTimeOut has
                // already removed it.
                if (mSmartActive) {
                    smartFail("Time Out");
                }
            }
        };
    }

    /**
     * Verify Ids Validate
     *
     * @return true when one of the ids is missing
     */
    private boolean isValidIdSmart(long formatId, long pageId, long sideId) {
        // Only -1 counts as missing; 0 and any other value pass.
        if ((formatId == -1L) || (sideId == -1L) || (pageId == -1L)) {
            DebugLog.e(TAG, "Verify your Smart Ids");
            return true;
        }
        return false;
    }

    /** Hands the bid's result, or its failure, to the adapter. */
    private BiddingManager.Callback biddingCallback() {
        // A new callback is made for each request, and both of its paths go through the same
        // single-outcome guard.
        return new BiddingManager.Callback() {
            @Override
            public void onBiddingManagerAdLoaded(BiddingResult biddingResult) {
                smartLoaded(biddingResult);
            }

            @Override
            public void onBiddingManagerAdFailedToLoad(Exception exception) {
                // The message can be null; failStack then records a failure (2), not a timeout.
                smartFail(exception.getMessage());
            }
        };
    }

    /**
     * Ads Smart Callback
     */
    private void smartFail(String error) {
        // Cancels the timeout, records the debug end, clears the flag and notifies the listener,
        // then drops it so it can never be called a second time.
        if (mSmartActive) {
            cancelTimeOut();
            failStack(error);
            mSmartActive = false;
            if (null != mCallaraListener)
                mCallaraListener.failSmart(mTokenKey, mStackHB);
            mCallaraListener = null;
        }
    }

    /**
     * Ads Smart Callback
     * @param result result object
     * */
    private void smartLoaded(BiddingResult result) {
        // Same single-shot pattern as smartFail; the listener receives the BiddingResult that
        // getBannerSmart, getInterstitialSmart and the price methods accept.
        if (mSmartActive) {
            mSmartActive = false;
            cancelTimeOut();
            loadStack();
            if (null != mCallaraListener)
                mCallaraListener.loadSmart(result, mTokenKey, mStackHB);
            mCallaraListener = null;
        }
    }

    /**
     * Performance measurement: Inapp Smart HB
     */
    private void loadStack() {
        if (mIsModeDebug) {
            // Logs the elapsed time only in debug mode, unlike failStack, which logs on every
            // failure.
            DebugLog.d(TAG, "Smart Load - End Task In " + (System.currentTimeMillis() - mStartTime));
            if (null != mStackHB) {
                mStackHB.onEnd("1");
            }
        }
    }

    /**
     * Performance measurement: Inapp Smart HB
     */
    private void failStack(String error) {
        DebugLog.d(TAG, "Smart Fail - End Task In " + (System.currentTimeMillis() - mStartTime));
        if (mIsModeDebug) {
            // "Time Out" is the exact string the timeout runnable passes; any other message, null
            // included, ends the stack with 2.
            if ("Time Out".equals(error)) {
                if (null != mStackHB)
                    mStackHB.onEnd("3");
            } else {
                if (null != mStackHB) {
                    mStackHB.onEnd("2");
                }
            }
        }
    }

    /**
     * Schedule Timeout Smart
     */
    private void scheduleTimeOut() {
        if (null != mTimeoutHandler) {
            // Uses the delay parsed in initTimeout; does nothing once cancelTimeOut has cleared
            // the handler.
            mTimeoutHandler.postDelayed(mRunnable, mSmartServerTimeout);
        }
    }

    /**
     * Cancel Timeout Smart
     */
    private void cancelTimeOut() {
        if (null != mTimeoutHandler) {
            mTimeoutHandler.removeCallbacks(mRunnable);
            // After the handler is cleared, this method and scheduleTimeOut do nothing, so each
            // adapter can time out at most once.
            mTimeoutHandler = null;
            mRunnable = null;
        }
    }


    /*
     * Targeting Smart
     * Adapter Methods
     * */

    /**
     * Translate Banner
     *
     * @param smartObject Smart Object
     * @return View
     */
    public View getBannerSmart(Object smartObject) {
        if (smartObject instanceof BiddingResult) {
            // Loads the winning BiddingResult into a new BannerView; any other object gives null.
            BannerView bannerView = new BannerView(mContext);
            bannerView.loadAd((BiddingResult) smartObject);
            return bannerView;
        }
        return null;
    }

    /***
     * Set Listener Smart Banner
     */
    public void setBannerSmartListener(View bannerObject, Object listener) {
        // Views that are not a BannerView get no listener. Events are relayed by looking up public
        // methods by name on the listener's class; a missing method or a thrown exception is only
        // logged, and the empty callbacks relay nothing.
        if (null != bannerObject && (bannerObject instanceof BannerView)) {
            BannerView banner = (BannerView) bannerObject;
            banner.setBannerListener(new BannerView.Listener() {
                @Override
                public void onAdExpanded() {

                }

                @Override
                public void onAdCollapsed() {

                }

                @Override
                public void onAdLoaded(AdInfo adInfo) {
                    try {
                        // getMethod needs a public method whose parameter type is exactly Object,
                        // and adInfo is passed as that argument.
                        Method method = listener.getClass().getMethod("onBannerAdLoaded", Object.class);
                        method.invoke(listener, adInfo);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onBannerAdLoaded: " + e.getMessage());
                    }
                }

                @Override
                public void onAdFailedToLoad(SasException adException) {
                    try {
                        // getMethod matches exact parameter types, so the listener method must
                        // declare an Exception parameter, not SasException.
                        Method method = listener.getClass().getMethod("onBannerAdFailedToLoad", Exception.class);
                        method.invoke(listener, adException);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onBannerAdFailedToLoad: " + e.getMessage());
                    }
                }

                @Override
                public void onAdResized() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    try {
                        Method method = listener.getClass().getMethod("onBannerAdClicked");
                        method.invoke(listener);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onBannerAdClicked: " + e.getMessage());
                    }
                }

                @Override
                public void onAdImpression() {

                }
            });
        }
    }

    /**
     * Get Smart Interstitial
     *
     * @param smartObject object
     * @return interstitial object
     */
    public Object getInterstitialSmart(Object smartObject) {
        // Needs an Activity context; with any other context, or with an object that is not a
        // BiddingResult, this returns null and no load starts.
        if (smartObject instanceof BiddingResult && mContext instanceof Activity){
            InterstitialAdManager adManager = new InterstitialAdManager((Activity) mContext, (BiddingResult) smartObject);
            adManager.loadAd();
            return adManager;
        }

        return null;
    }

    /**
     * Show Interstitial Smart
     *
     * @param smartObject object
     */
    public void showInterstitial(Object smartObject) {
        // Any object that is not an InterstitialAdManager is ignored.
        if (smartObject instanceof InterstitialAdManager)
            ((InterstitialAdManager) smartObject).show();
    }

    /**
     * Set Interstitial Listener
     *
     * @param interstitialObject interstitial object
     */
    public void setInterstitialSmartListener(Object interstitialObject, Object listener) {
        // Each interstitial event is mapped to a listener method looked up by reflection, as for
        // banners; onAdOpened and onAdExpanded are not relayed.
        if (interstitialObject instanceof InterstitialAdManager) {
            ((InterstitialAdManager) interstitialObject).setListener(new InterstitialAdManager.Listener() {
                @Override
                public void onClosed() {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdClosed");
                        method.invoke(listener);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdClosed: " + e.getMessage());
                    }
                }

                @Override
                public void onAdOpened() {
                    // Not implemented
                }

                @Override
                public void onAdExpanded() {
                    // Not implemented
                }

                @Override
                public void onLoaded(AdInfo adInfo) {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdLoaded", Object.class);
                        method.invoke(listener, adInfo);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdLoaded: " + e.getMessage());
                    }
                }

                @Override
                public void onInterstitialAdClicked() {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdClicked");
                        method.invoke(listener);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdClicked: " + e.getMessage());
                    }
                }

                @Override
                public void onShown() {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdShown");
                        method.invoke(listener);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdShown: " + e.getMessage());
                    }
                }

                @Override
                public void onShowFailed(SasException adException) {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdFailedToShow", Exception.class);
                        method.invoke(listener, adException);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdFailedToShow: " + e.getMessage());
                    }
                }

                @Override
                public void onLoadFailed(SasException adException) {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdFailedToLoad", Exception.class);
                        method.invoke(listener, adException);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdFailedToLoad: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Release Interstitial Freedom Memory
     *
     * @param interstitialObject interstitial Object
     */
    public void releaseInterstitialMemory(Object interstitialObject) {
        // Only the listener is detached; instanceof is already false for null.
        if (null != interstitialObject && (interstitialObject instanceof InterstitialAdManager)) {
            ((InterstitialAdManager) interstitialObject).setListener(null);
        }
    }

    /**
     * Is Interstitial Showable
     *
     * @param interstitialObject interstitial Object
     * @return boolean show
     */
    public boolean isInterstitialShowable(Object interstitialObject) {
        // True only for an InterstitialAdManager whose status is READY.
        return interstitialObject instanceof InterstitialAdManager && ((InterstitialAdManager) interstitialObject).getAdStatus() == AdState.READY;
    }


    /**
     * Get Rewarded Video
     *
     * @param rewardedObject object
     * @return Callara object
     */
    public Object getRewardedVideoSmart(Object rewardedObject) {
        // Rewarded ads are not supported, so there is never an object to return.
        return null;
    }

    /**
     * Show Rewarded Video
     *
     * @param object Callara video object
     */
    public void showRewardedVideo(Object object) {
        // Not Show Videos
    }

    /**
     * Set Rewarded Video Listener
     *
     * @param rwObject rewarded video object
     */
    public void setRewardedVideoSmartListener(Object rwObject, Object listener) {
        // NOT GET REWARDED VIDEOS
    }

    /**
     * Has Rewarded Video Showable
     *
     * @param object object
     */
    public boolean hasRewardedVideo(Object object) {
        return false; // NOT GET REWARDED VIDEOS
    }

    public String getBiddingAdCurrency(Object itemAppli) {
        // Empty string for anything that is not a BiddingResult; otherwise the enum constant name
        // of the price's currency.
        String currency = "";
        if (itemAppli instanceof BiddingResult){
            currency = ((BiddingResult) itemAppli).getPrice().getCurrency().name();
        }
        return currency;
    }

    public double getBiddingAdPrice(Object smartAd) {
        // 0 when the object is not a BiddingResult; otherwise the bid amount taken from its price.
        double price = 0f;
        if (smartAd instanceof BiddingResult){
            price = ((BiddingResult) smartAd).getPrice().getAmount();
        }
        return price;
    }


}
