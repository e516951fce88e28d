/*
 * Runs header bidding for one ad request, then asks Perf for the final ad. At construction it
 * finds the AmazonAPS, criteo, smartAdserverRtbHBinApp and FBInAppBidding entries in the server
 * list, starts a loader for each one whose classes are on the classpath, and counts the loaders it
 * started. A create* call stores the format in mType and asks the started bidders that serve that
 * format for a bid. Each bidder answers through a load* or fail* callback that stores its values
 * and then calls callPerfApi; once the answered count matches the started count, those values
 * become keywords for the wrapped PerfAdapter's request. Perf's response names a winning adapter,
 * and the matching build* method loads that bidder's ad and forwards its events to the AdsAdapter
 * callbacks, while events from Perf's own ad arrive through the get*Listener objects.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.DTBAdResponse;
import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.NativeObject;
import com.zalnelia.bluestack.internal.config.AdServer;
import com.zalnelia.bluestack.listener.BannerListener;
import com.zalnelia.bluestack.listener.CriteoBannerListener;
import com.zalnelia.bluestack.listener.CriteoInterstitialListener;
import com.zalnelia.bluestack.listener.CriteoListener;
import com.zalnelia.bluestack.listener.CriteoNativeAdListener;
import com.zalnelia.bluestack.listener.CallaraListener;
import com.zalnelia.bluestack.listener.InfeedListener;
import com.zalnelia.bluestack.listener.InterstitialListener;
import com.zalnelia.bluestack.listener.NativeListener;
import com.zalnelia.bluestack.listener.PerfListener;
import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.AdsType;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.Server;
import com.zalnelia.bluestack.util.StackHB;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;

public class BiddingAdapter extends AdsAdapter implements CriteoListener, CallaraListener, AmazonBidListener, PerfListener, AudienceNetworkListener {
	/**
	 * Debug trace shared by every instance, because it is static. initStack replaces it with an
	 * empty array each time a BiddingAdapter is constructed, so a new adapter discards the trace
	 * of the previous one. Entries are appended only in debug mode.
	 */
	public static JSONArray mJsonStackHB;
	private static final String TAG = BiddingAdapter.class.getSimpleName();

	/**
	 * Format of the current request, set by the create* methods: 1 banner, 2 interstitial, 3
	 * infeed, 4 rewarded video, 5 native. loadAdsWithType switches on it.
	 */
	private int mType;
	private final Context mContext;

	//AudienceNetwork
	private AudienceNetworkLoader mBiddingHBFacebook;
	/**
	 * Set by interstitialBuildFB. isInterstitialReady and displayInterstitial use it only once FB
	 * reports it loaded.
	 */
	private InterstitialAd mInterstitialFB;
	/**
	 * Set by rewardedVideoBuildFB. It counts as ready only when FB reports it loaded.
	 */
	private RewardedVideoAd mRewardedVideoAdFB;

	//CRITEO
	private static final String CRITEO_MID = "com.zalnelia.bluestack.mediation.criteo.BiddingHBCriteo";
	/**
	 * Criteo bridge, built by class name in newInstanceCriteo and called only by reflection
	 * through method names. It stays null when the Criteo classes are missing or construction
	 * throws, and the Criteo paths test for null before using it.
	 */
	private Object mBiddingHBCriteo;
	/**
	 * Display URL from the last Criteo answer, whether it succeeded or failed. It is passed into
	 * the Perf keywords.
	 */
	private String mCriteoDisplayUrl;
	/**
	 * Criteo offer value taken from the mOffer argument of loadCriteo or failCriteo. It becomes
	 * one of the Perf keywords.
	 */
	private String mCriteoPrice;
	/**
	 * Key under which loadCriteo stores the Criteo token in mTokenCriteo, built as price + "_" +
	 * section id. The same string is sent to Perf as a keyword.
	 */
	private String mCriteoTokenPerf;

	//SMART
	private static final String SMART_MID = "com.zalnelia.bluestack.mediation.CallaraBiddingAdapter";
	/**
	 * Smart bidder built in newInstanceSmart. Every call on it goes through reflection by method
	 * name, and each call site catches its own reflective errors.
	 */
	private Object mBiddingHBSAS;
	/**
	 * Currency of the Smart bid, read by reflection in loadSmart. It is reset to an empty string
	 * if reading the bid fails.
	 */
	private String mSASC;
	/**
	 * Price of the Smart bid as a string, for example "1.25". It is reset to an empty string if
	 * reading the bid fails.
	 */
	private String mSASP;
	/**
	 * Smart interstitial fetched for the winning bid object. It is checked for showability before
	 * display and handed back to the bidder in releaseMemorySmart.
	 */
	private Object mInterstitialSmart;
	/**
	 * Smart rewarded video fetched for the winning bid object. isRewardedVideoReady reports true
	 * as soon as it is set.
	 */
	private Object mRewardedVideoSmart;

	//AMAZON
	private AmazonApsLoader mBiddingHBAmazonAPS;
	/**
	 * Amazon bid response from loadAmazon. Its custom display params feed the Perf keywords, and
	 * null is passed while no Amazon answer has arrived.
	 */
	private DTBAdResponse mDTBAdResponse;

	//PERF
	private final String mperfAdId;
	/**
	 * Targeting preference stored by the create* methods. loadAds makes an empty one if none was
	 * given.
	 */
	private Preference mPreference;
	/**
	 * Banner frame given to createBanner. It is used for the Perf banner, the FB banner view and
	 * the Criteo view's height, and it is passed as adUnit to the Smart build methods.
	 */
	private Frame mFrame;
	private InfeedFrame mInfeedFrame;
	private StackHB mStackHB;
	/**
	 * Time the Perf request started, used for the elapsed-time log lines.
	 */
	private long mStartTime;
	/**
	 * Auto-display flag from createInterstitial, passed on to Perf's interstitial.
	 */
	private boolean mAutoDisplay;
	/**
	 * Chooses the FB native kind: a NativeBannerAd when true, a NativeAd when false. It is also
	 * raised while a bidder interstitial or rewarded video is being shown, and cleared on the
	 * paths that hand over to Perf.
	 */
	private boolean mWithOutCover;
	/**
	 * Index of each bidder's entry in the server list, or -1 when that adapter name is absent. A
	 * bidder left at -1 is neither started nor traced.
	 */
	private int mPosAmazon = -1;
	private int mPosCriteo = -1;
	private int mPosSmart = -1;
	private int mPosFacebook = -1;
	/**
	 * Whether each bidder has answered, by success or by failure. createInfeed, createNative and
	 * createRewardedVideo set these in advance for the bidders their format doesn't ask.
	 */
	private boolean mResponseAmazon = false;
	private boolean mResponseCriteo = false;
	private boolean mResponseSmart = false;
	private boolean mResponseFacebook = false;
	/**
	 * Number of bidders started at construction; callPerfApi loads Perf only when the answered
	 * count equals it. Criteo raises it after its reflective construction succeeds, while Amazon,
	 * Smart and FB raise it before their loader is built.
	 */
	private int mRunPartnersBidders = 0;
	/**
	 * Token made once in sdkFindActive and shared by every bidder and by Perf for this request.
	 * The create methods pass it to callPerfApi directly.
	 */
	private String mPerfToken;
	/**
	 * Kept in a field so the anonymous listener can hand the view to bannerDidLoad when the load
	 * event arrives.
	 */
	private View mSmartBannerView;
	/**
	 * Kept in a field so the anonymous listener can hand the view to infeedDidLoad when the load
	 * event arrives.
	 */
	private View mSmartInfeedView;
	/**
	 * Criteo tokens keyed by price + "_" + section id. For price "1.5" and section "top" the key
	 * is "1.5_top"; the Criteo build methods find the token only when Perf's bid token equals that
	 * key, and pass null otherwise.
	 */
	private HashMap<String, Object> mTokenCriteo = new HashMap<String, Object>();
	/**
	 * Smart bid objects keyed by the trimmed perf token passed to loadSmart. The build methods
	 * look them up by the trimmed bid token from Perf, so spaces at either end of either token
	 * don't prevent a match.
	 */
	private HashMap<String, Object> mTokenSmart = new HashMap<String, Object>();
	/**
	 * PerfAdapter that runs the final request and receives this adapter as its last constructor
	 * argument. The ready and show methods turn to it when no bidder ad applies.
	 */
	private AdsAdapter mAdsAdapter;
	/**
	 * Set to true whenever Perf sends a response, for any format.
	 */
	private boolean mOutPerf = false;
	/**
	 * Debug mode read from shared preferences in initStack. It gates every StackHB trace entry
	 * this class writes.
	 */
	private boolean mIsModeDebug = false;
	/**
	 * Set when Perf picks Criteo for an interstitial and cleared in newInstanceCriteo. While it is
	 * set, isInterstitialReady returns true and displayInterstitial shows through the Criteo
	 * bridge.
	 */
	private boolean mInterstitialFromCriteo = false;
	/**
	 * FB values from loadAudienceNetwork; these three fields are passed into the Perf keywords
	 * together.
	 */
	private String mBuyeruId;
	private String mPropertyId;
	private String mFacebookId;

	/**
	 * Steps must stay in this order. mperfAdId has to be set before sdkFindPos, whose
	 * sdkFindActive builds the perf token from it. initStack has to run before sdkFindPos so that
	 * mIsModeDebug and mJsonStackHB are ready for the traces the find methods write. Exceptions
	 * from the base constructor or from PerfAdapter propagate to the caller.
	 */
	public BiddingAdapter(Server server, Context mContext, Handler eventHandler, int requestType) throws Exception {
		super(server.getParameter(), mContext, eventHandler, requestType);

		DebugLog.d(TAG, "Init  Bidding Adapter");

		this.mContext = mContext;

		// This adapter is passed in as the PerfListener, so Perf answers arrive in the *AdResponse
		// methods below.
		this.mAdsAdapter = new PerfAdapter(server.getParameter(), mContext, eventHandler, requestType, this);
		// Value of server parameter "s". It is the second field of every perf token built by
		// getToken.
		mperfAdId = server.getParameter().get("s");

		initStack();
		sdkFindPos(server);
	}

	/**
	 * Converts the AdServer configuration to a Server and then runs the main constructor.
	 */
	public BiddingAdapter(AdServer server, Context mContext, Handler eventHandler, int requestType) throws Exception {
		this(AdServerMapper.toServer(server), mContext, eventHandler, requestType);
	}

	/**
	 * Merges the bidder keywords into the stored preference and starts the Perf request for mType.
	 * Its only caller is callPerfApi, once the started bidders have answered.
	 */
	private void loadAds(String keywords)
	{
		if (mPreference == null)
			mPreference = new Preference();
		Preference preference = MediationUtils.appendKeyword(mPreference, mContext, keywords);

		DebugLog.d(TAG, "Preference Ready");

		loadAdsWithType(preference);
	}

	/**
	 * Builds the perf token as millis//s-parameter//advertising-id//random. The random part is
	 * Math.random() times 100000 cast to int, so it lies between 0 and 99999. The advertising id
	 * is left empty when the TCF check returns true, giving a shape like "<millis>//abc////4821".
	 */
	private String getToken()
	{
		String mAdvertisingId = (!UtilsCmp.getDecodeConsentStringTCFTrack(mContext)) ? SDKUtils.getAdvertisingId(mContext) : "";
		return System.currentTimeMillis() + "//" + mperfAdId + "//" + mAdvertisingId + "//" + (int) (Math.random() * 100000.0);
	}

	/**
	 * Resets the shared debug trace and reads debug mode from shared preferences. It must run
	 * before any trace is written.
	 */
	private void initStack()
	{
		AdSharedPreferences mSharedPreference = new AdSharedPreferences(mContext);
		//Debug mode from Shared Preference
		mIsModeDebug = mSharedPreference.getDebugMode();
		mJsonStackHB = new JSONArray();
	}

	/**
	 * Appends one trace entry, only in debug mode; a null entry or a null trace array is skipped.
	 */
	private void addJsonStackHB(StackHB mStackHB)
	{
		if (mStackHB != null && mJsonStackHB != null && mIsModeDebug)
			mJsonStackHB.put(mStackHB.getJson());
	}

	/**
	 * Scans the server list once and checks all four names on every entry. If a name appears twice
	 * the later index wins: criteo at 1 and again at 3 gives mPosCriteo 3.
	 */
	private void sdkFindPos(Server server)
	{
		//Find position in the array list
		for (int i = 0; i < server.getServers().size(); i++) {
			if (server.getServers().get(i).getAdapterName().equals("AmazonAPS")) {
				DebugLog.d(TAG, "Amazon SDK OK");
				mPosAmazon = i;
			}
			if (server.getServers().get(i).getAdapterName().equals("criteo")) {
				DebugLog.d(TAG, "Criteo SDK OK");
				mPosCriteo = i;
			}
			if (server.getServers().get(i).getAdapterName().equals("smartAdserverRtbHBinApp")) {
				DebugLog.d(TAG, "Smart SDK OK");
				mPosSmart = i;
			}
			if (server.getServers().get(i).getAdapterName().equals("FBInAppBidding")) {
				DebugLog.d(TAG, "Facebook SDK OK");
				mPosFacebook = i;
			}
		}
		//Find active sdk
		sdkFindActive(server);
	}

	/**
	 * Makes one perf token and hands the same value to all four loaders. It runs during
	 * construction, so mPerfToken is set before any create method uses it.
	 */
	private void sdkFindActive(Server server)
	{
		mPerfToken = getToken();
		sdkFindActiveAmazon(server, mPerfToken);
		sdkFindActiveCriteo(server, mPerfToken);
		sdkFindActiveSmart(server, mPerfToken);
		sdkFindActiveFb(server, mPerfToken);
	}

	/**
	 * Criteo starts only when it is listed and both the Criteo SDK class and the bluestack bridge
	 * class are present. In debug mode, a listed but unavailable Criteo gets a trace entry
	 * instead.
	 */
	private void sdkFindActiveCriteo(Server server, String perfToken)
	{
		if (mPosCriteo > -1 && SDKUtils.isClass("com.criteo.publisher.Criteo") && SDKUtils.isClass("com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit")) {
			newInstanceCriteo(server, perfToken);
		} else if (mPosCriteo > -1 && (!SDKUtils.isClass("com.criteo.publisher.Criteo") || !SDKUtils.isClass("com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit")) && mIsModeDebug) {
			// The entry is opened with the timeout and closed at once with code 7, since no bid
			// request will be made.
			StackHB mStack = new StackHB("criteo");
			mStack.onStart(String.valueOf(mTimeOut));
			mStack.onEnd("7");
			addJsonStackHB(mStack);
		}
	}

	private void sdkFindActiveSmart(Server server, String perfToken)
	{
		// Smart needs only the CallaraAdapter class on the classpath to be started.
		if (mPosSmart > -1 && SDKUtils.isClass("com.zalnelia.bluestack.mediation.CallaraAdapter")) {
			DebugLog.d(TAG, "Smart HB ON");
			mRunPartnersBidders++;
			newInstanceSmart(server, perfToken);
		} else if (mPosSmart > -1 && !SDKUtils.isClass("com.zalnelia.bluestack.mediation.CallaraAdapter") && mIsModeDebug) {
			StackHB mStack = new StackHB("smartAdserverRtbHBinApp");
			mStack.onStart(String.valueOf(mTimeOut));
			mStack.onEnd("7");
			addJsonStackHB(mStack);
		}
	}

	private void sdkFindActiveAmazon(Server server, String perfToken)
	{
		// Amazon starts when the DTBAdRequest class is present. Its loader is built directly
		// rather than by reflection.
		if (mPosAmazon > -1 && SDKUtils.isClass("com.amazon.device.ads.DTBAdRequest")) {
			DebugLog.d(TAG, "Amazon HB ON");
			mRunPartnersBidders++;
			mBiddingHBAmazonAPS = new AmazonApsLoader(server.getServers().get(mPosAmazon), mContext, this, perfToken, mIsModeDebug);
		} else if (mPosAmazon > -1 && !SDKUtils.isClass("com.amazon.device.ads.DTBAdRequest") && mIsModeDebug) {
			StackHB mStack = new StackHB("AmazonAPS");
			mStack.onStart(String.valueOf(mTimeOut));
			mStack.onEnd("7");
			addJsonStackHB(mStack);
		}
	}

	private void sdkFindActiveFb(Server server, String perfToken)
	{
		// FB starts when the AudienceNetworkAds class is present. Like Amazon, its loader is built
		// directly.
		if (mPosFacebook > -1 && SDKUtils.isClass("com.facebook.ads.AudienceNetworkAds")) {
			DebugLog.d(TAG, "Facebook HB ON");
			mRunPartnersBidders++;
			mBiddingHBFacebook = new AudienceNetworkLoader(server.getServers().get(mPosFacebook), mContext, this, perfToken, mIsModeDebug);
		} else if (mPosFacebook > -1 && !SDKUtils.isClass("com.facebook.ads.AudienceNetworkAds") && mIsModeDebug ) {
			StackHB mStack = new StackHB("FBInAppBidding");
			mStack.onStart(String.valueOf(mTimeOut));
			mStack.onEnd("7");
			addJsonStackHB(mStack);
		}
	}

	/**
	 * Records the start time and opens the Perf trace before dispatching. The elapsed time and
	 * trace end in each Perf listener are measured from this moment.
	 */
	private void loadAdsWithType(Preference preference)
	{
		mStartTime = System.currentTimeMillis();

		// BEGIN STACK DEBUG SECTION
		loadPerfDebug();
		// END STACK DEBUG SECTION
		switch (mType) {
			case 1:
				loadBanner(preference);
				break;
			case 5:
				loadNative(preference);
				break;
			case 3:
				loadInfeed(preference);
				break;
			// Java checks every case label before the default, so 4 still reaches rewarded video
			// even though default comes first. Type 2, and any other unlisted value, loads an
			// interstitial.
			default:
				loadInterstitial(preference);
				break;
			case 4:
				loadRewardedVideo(preference);
				break;
		}
	}

	/**
	 * Each load method sets the request type and listener on PerfAdapter before scheduling its
	 * timer and creating the ad, so that events raised by the create call already have a target.
	 */
	private void loadBanner(Preference preference)
	{
		mAdsAdapter.setRequestType(AdsType.AdsTypeBanner);
		mAdsAdapter.setBannerListener(getBannerListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		// Uses the frame saved by createBanner.
		mAdsAdapter.createBanner(mFrame, preference);
	}

	private void loadInterstitial(Preference preference)
	{
		mAdsAdapter.setRequestType(AdsType.AdsTypeInterstitial);
		mAdsAdapter.setInterstitialListener(getInterstitialListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		mAdsAdapter.createInterstitial(preference, mAutoDisplay);
	}

	private void loadInfeed(Preference preference)
	{
		mAdsAdapter.setRequestType(AdsType.AdsTypeInfeed);
		mAdsAdapter.setInfeedListener(getInfeedListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		// Uses the infeed frame saved by createInfeed.
		mAdsAdapter.createInfeed(mInfeedFrame, preference);
	}

	private void loadNative(Preference preference)
	{
		mAdsAdapter.setRequestType(AdsType.AdsTypeNative);
		mAdsAdapter.setNativeListener(getNativeListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		// Passes the cover choice saved by createNative.
		mAdsAdapter.createNative(preference, mWithOutCover);
	}

	private void loadRewardedVideo(Preference preference)
	{
		mAdsAdapter.setRequestType(AdsType.AdsTypeVideo);
		mAdsAdapter.setRewardedVideoListener(getRewardedVideoListener());
		mAdsAdapter.scheduleTimer(mTimeOut);
		mAdsAdapter.createRewardedVideo(preference);
	}

	/**
	 * Opens the Perf trace entry in debug mode. perfModeDebugOk and perfModeDebugNot later close
	 * it with code 1 or 2.
	 */
	private void loadPerfDebug()
	{
		if (mIsModeDebug) {
			DebugLog.d(TAG, "Perf - Start");
			mStackHB = new StackHB("mngperf");
			mStackHB.onStart(String.valueOf(mTimeOut));
		}
	}

	/**
	 * Passed as the second argument to every Smart create call; it is always empty here.
	 */
	@Override
	public String getSchain()
	{
		return "";
	}

	/**
	 * Listener for Perf's own banner. Each callback closes the trace and forwards the event. The
	 * calls are qualified with BiddingAdapter.this because an unqualified bannerDidLoad would
	 * resolve to the anonymous listener's own method and call itself.
	 */
	private BannerListener getBannerListener()
	{
		return new BannerListener() {
			@Override
			public void bannerDidLoad(View view, int height)
			{
				perfModeDebugOk();
				DebugLog.d(TAG, "Banner Did Load From Perf - End Task In " + (System.currentTimeMillis() - mStartTime));
				BiddingAdapter.this.bannerDidLoad(view, height);
			}
			
			@Override
			public void bannerDidFail(Exception error)
			{
				perfModeDebugNot();
				DebugLog.d(TAG, "Banner Did Fail From Perf - End Task In " + (System.currentTimeMillis() - mStartTime));
				BiddingAdapter.this.bannerDidFail(error);
			}

			// Frame changes reported by Perf are not passed on.
			@Override
			public void bannerResize(Frame frame)
			{

			}
		};
	}

	/**
	 * Listener for Perf's own interstitial, qualified for the same reason as the banner listener.
	 * Only load and fail close the trace.
	 */
	private InterstitialListener getInterstitialListener()
	{
		return new InterstitialListener() {
			@Override
			public void interstitialDidLoad()
			{
				perfModeDebugOk();
				DebugLog.d(TAG, "Interstitial Did Load From Perf - End Task In " + (System.currentTimeMillis() - mStartTime));
				BiddingAdapter.this.interstitialDidLoad();
			}

			// Shown and disappear events pass straight through without touching the trace.
			@Override
			public void interstitialDidShown()
			{
				BiddingAdapter.this.interstitialDidShown();
			}

			@Override
			public void interstitialDisappear()
			{
				BiddingAdapter.this.interstitialDisappear();
			}

			@Override
			public void interstitialDidFail(Exception error)
			{
				perfModeDebugNot();
				DebugLog.d(TAG, "Interstitial Did Fail From Perf - End Task In " + (System.currentTimeMillis() - mStartTime));
				BiddingAdapter.this.interstitialDidFail(error);
			}
		};
	}

	/**
	 * Listener for Perf's own rewarded video. Unqualified names such as rewardedVideoLoaded don't
	 * clash with the listener's on* methods, so they reach this adapter directly. The trace closes
	 * on error or on a reward, not on load.
	 */
	private RewardedVideoListener getRewardedVideoListener()
	{
		return new RewardedVideoListener() {
			@Override
			public void onRewardedVideoLoaded()
			{
				rewardedVideoLoaded();
			}

			@Override
			public void onRewardedVideoClicked()
			{
				rewardedVideoClicked();
			}

			@Override
			public void onRewardedVideoAppeared()
			{
				rewardedVideoAppeared();
			}

			@Override
			public void onRewardedVideoError(Exception e)
			{
				perfModeDebugNot();
				BiddingAdapter.this.rewardedVideoError(e);
			}

			@Override
			public void onRewardedVideoClosed()
			{
				rewardedVideoClosed();
			}

			@Override
			public void onUserRewardEarned(VideoReward videoReward)
			{
				perfModeDebugOk();
				BiddingAdapter.this.rewardedVideoEarned(videoReward);
			}
		};
	}

	/**
	 * Forwards Perf infeed events to this adapter, with qualified calls so that the listener's
	 * same-named methods are not re-entered.
	 */
	private InfeedListener getInfeedListener()
	{
		return new InfeedListener() {

			@Override
			public void infeedDidLoad(View view, int height) {
				perfModeDebugOk();
				BiddingAdapter.this.infeedDidLoad(view, height);
			}

			@Override
			public void infeedDidFail(Exception error) {
				perfModeDebugNot();
				addJsonStackHB(mStackHB);
				BiddingAdapter.this.infeedDidFail(error);
			}
		};
	}

	/**
	 * Forwards Perf native events to this adapter, closing the trace as loaded or failed.
	 */
	private NativeListener getNativeListener()
	{
		return new NativeListener() {
			@Override
			public void nativeObjectDidLoad(NativeObject object)
			{
				perfModeDebugOk();
				DebugLog.d(TAG, "Native object Did Load From Perf: "+object);
				BiddingAdapter.this.nativeObjectDidLoad(object);
			}

			@Override
			public void nativeObjectDidFail(Exception error)
			{
				perfModeDebugNot();
				BiddingAdapter.this.nativeObjectDidFail(error);
			}
		};
	}

	/**
	 * Builds the Criteo bridge by class name, so no compile-time reference to it is needed. The
	 * bridge must have a constructor taking (Server, Context, CriteoListener, String, boolean).
	 * Any exception is swallowed and leaves mBiddingHBCriteo null and Criteo uncounted.
	 */
	private void newInstanceCriteo(Server server, String perfToken)
	{
		mInterstitialFromCriteo = false;

		Class<?> mClass;
		try {
			DebugLog.d(TAG, "Criteo HB ON");
			mClass = Class.forName(CRITEO_MID);
			Constructor<?> mConstructor = mClass.getConstructor(Server.class, Context.class, CriteoListener.class, String.class, boolean.class);
			mBiddingHBCriteo = mConstructor.newInstance(server.getServers().get(mPosCriteo), mContext, this, perfToken, mIsModeDebug);
			// Counted only after newInstance returns, so a failed build doesn't leave callPerfApi
			// waiting for a Criteo answer.
			mRunPartnersBidders++;
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the Smart bidder through its (Server, Context, CallaraListener, String, boolean)
	 * constructor. A failure is logged and leaves mBiddingHBSAS null.
	 */
	private void newInstanceSmart(Server server, String perfToken)
	{
		mResponseSmart = false;
		
		try {
			int defaultCode = CallaraBiddingAdapter.DEFAULT_CODE;
			Constructor<?> mSmartConstructor = CallaraBiddingAdapter.class.getConstructor(Server.class, Context.class, CallaraListener.class, String.class, boolean.class);
			mBiddingHBSAS = mSmartConstructor.newInstance(server.getServers().get(mPosSmart), mContext, this, perfToken, mIsModeDebug);
		} catch (Exception e) {
			DebugLog.e(TAG, "Failed to initialize Smart: " + e.getMessage());
		}
	}

	// BEGIN CALLBACK EVENTS SECTION

	private void callPerfApi(String perfToken)
	{
		// Perf is called once every active bidder has answered
		int mRunPartnersLoaders = MediationUtils.countSignals(mBiddingHBCriteo, mBiddingHBSAS, mBiddingHBAmazonAPS, mBiddingHBFacebook, mResponseCriteo, mResponseSmart, mResponseAmazon, mResponseFacebook);
		// Only the callback that brings the answered count level with the started count loads
		// Perf; earlier callbacks return without loading. A format that asks no started bidder
		// loads Perf from its create method.
		if (mRunPartnersLoaders == mRunPartnersBidders) {
			// Runs after every bidder callback and from createInfeed, createNative and
			// createRewardedVideo. The keywords combine Amazon's custom params (null without an
			// Amazon answer), the Smart price and currency, the Criteo price, token key and URL,
			// the perf token, and the three FB values. Fields not yet set are passed as null.
			loadAds(SDKUtils.getKeywords(
					(mDTBAdResponse != null) ? mDTBAdResponse.getDefaultDisplayAdsRequestCustomParams() : null,
					mSASP,
					mSASC,
					mCriteoPrice,
					mCriteoTokenPerf,
					perfToken,
					mCriteoDisplayUrl,
					mBuyeruId,
					mFacebookId,
					mPropertyId));
		}
	}

	/**
	 * Marks Criteo as answered and stores its data. mCriteoPrice takes the mOffer argument, while
	 * mCriteokPrice is used only in the key. The token goes into mTokenCriteo under price + "_" +
	 * section: for "2.0" and "abc" that is "2.0_abc", the same string that is sent to Perf.
	 */
	@Override
	public void loadCriteo(String perfToken, String criteoDisplayUrl, StackHB mStackHB, String idSection, String mOffer, String mCriteokPrice, Object token)
	{
		DebugLog.d(TAG, "Criteo Response OK");
		mResponseCriteo = true;
		mCriteoPrice = mOffer;
		mCriteoDisplayUrl = criteoDisplayUrl;
		mCriteoTokenPerf = mCriteokPrice + "_" + idSection;
		mTokenCriteo.put(mCriteoTokenPerf, token);
		addJsonStackHB(mStackHB);
		callPerfApi(perfToken);
	}

	/**
	 * A failure still counts as an answer, so Perf is not held back. The URL and offer are kept
	 * for the keywords, but no token is stored, so mCriteoTokenPerf keeps its previous value,
	 * which is null by default.
	 */
	@Override
	public void failCriteo(String perfToken, String criteoDisplayUrl, String mOffer, StackHB mStackHB)
	{
		DebugLog.d(TAG, "Criteo NO Response ");
		addJsonStackHB(mStackHB);
		mResponseCriteo = true;
		mCriteoDisplayUrl = criteoDisplayUrl;
		mCriteoPrice = mOffer;
		callPerfApi(perfToken);
	}

	/**
	 * Marks Smart as answered. When a bid object arrives it is stored under the trimmed perf
	 * token, and its price and currency are read by reflection; the boxed price is unboxed, so a
	 * bid of 1.25 becomes "1.25". A null bid leaves the price and currency unchanged.
	 */
	@Override
	public void loadSmart(Object smartVariable, String perfToken, StackHB mStackHB)
	{
		DebugLog.d(TAG, "Smart Response OK");
		mResponseSmart = true;
		if (smartVariable != null)
		{
			mTokenSmart.put(perfToken.trim(), smartVariable);

			try {
				Method getBiddingAdPrice = mBiddingHBSAS.getClass().getMethod("getBiddingAdPrice", Object.class);
				double biddingPrice = (double) getBiddingAdPrice.invoke(mBiddingHBSAS, smartVariable);
				mSASP = String.valueOf(biddingPrice);

				Method getBiddingAdCurrency = mBiddingHBSAS.getClass().getMethod("getBiddingAdCurrency", Object.class);
				mSASC = (String) getBiddingAdCurrency.invoke(mBiddingHBSAS, smartVariable);
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting SmartAdServer bidding price: " + e.getMessage());
				mSASP = "";
				mSASC = "";
			}
		}
		addJsonStackHB(mStackHB);
		callPerfApi(perfToken);
	}
	
	/**
	 * A failure counts as an answer. createNativeSmart also calls this with a null trace entry,
	 * which addJsonStackHB skips.
	 */
	@Override
	public void failSmart(String perfToken, StackHB mStackHB) {
		DebugLog.d(TAG, "Smart NO Response ");
		mResponseSmart = true;
		addJsonStackHB(mStackHB);
		callPerfApi(perfToken);
	}
	
	/**
	 * Keeps the Amazon response so that callPerfApi can add its custom params to the keywords.
	 */
	@Override
	public void loadAmazon(DTBAdResponse mDTBAdResponse, String perfToken, StackHB mStackHB)
	{
		DebugLog.d(TAG, "Amazon Response OK");
		mResponseAmazon = true;
		this.mDTBAdResponse = mDTBAdResponse;
		addJsonStackHB(mStackHB);
		callPerfApi(perfToken);
	}


	/**
	 * On an Amazon failure only the answered flag changes; the error itself is not kept.
	 */
	@Override
	public void failAmazon(com.amazon.device.ads.AdError error, String perfToken, StackHB mStackHB) {
		addJsonStackHB(mStackHB);
		DebugLog.d(TAG, "Amazon NO Response ");
		mResponseAmazon = true;
		callPerfApi(perfToken);
	}

	/**
	 * Stores the FB values: bid goes to mBuyeruId, propertyId to mFacebookId and pm to
	 * mPropertyId. They are passed to the keywords in that order.
	 */
	@Override
	public void loadAudienceNetwork(String bid, String  perfToken, StackHB mStackHB, String propertyId, String pm) {
		DebugLog.d(TAG, "Facebook Response OK");
		mResponseFacebook = true;
		mBuyeruId = bid;
		mFacebookId = propertyId;
		mPropertyId = pm;
		addJsonStackHB(mStackHB);
		callPerfApi(perfToken);
	}

	/**
	 * An FB failure counts as an answer and leaves the FB keyword values as they were.
	 */
	@Override
	public void failAudienceNetwork(String  perfToken, StackHB mStackHB) {
		DebugLog.d(TAG, "Facebook NO Response ");
		mResponseFacebook = true;
		addJsonStackHB(mStackHB);
		callPerfApi(perfToken);
	}

	/**
	 * Closes the Perf trace as failed (2) or loaded (1) and appends it. mStackHB is created by
	 * loadPerfDebug in debug mode, which loadAdsWithType runs before any Perf request.
	 */
	private void perfModeDebugNot()
	{
		if (mIsModeDebug) {
			mStackHB.onEnd("2");
			addJsonStackHB(mStackHB);
		}
	}

	private void perfModeDebugOk()
	{
		if (mIsModeDebug) {
			mStackHB.onEnd("1");
			addJsonStackHB(mStackHB);
		}
	}

	/**
	 * Perf's banner answer. With a bidding response, "criteo" goes to the Criteo bridge,
	 * "FBInAppBidding" goes to FB with the bid payload, and any other adapter name goes to Smart
	 * with the bid token and mFrame.
	 */
	@Override
	public void bannerAdResponse(RequestAdResponse adResponse)
	{
		perfModeDebugOk();
		mOutPerf = true;
		if (adResponse.getBiddingResponse() != null) {
			if (adResponse.getBiddingResponse().getAdapter().equals("criteo")) {
				DebugLog.d(TAG, "Banner Response From Perf To Criteo - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "Banner Response From Perf To Criteo: "+adResponse);
				bannerBuildCriteo(adResponse);
			}
			else if (adResponse.getBiddingResponse().getAdapter().equals("FBInAppBidding")) {
				DebugLog.d(TAG, "Banner Response From Perf To FB - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "Banner Response From Perf To FB: "+adResponse);
				bannerBuildFB(adResponse.getBiddingResponse().getBidPayload(), adResponse);
			} else {
				DebugLog.d(TAG, "Banner Response From Perf To Smart - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "Banner Response From Perf To Smart: "+adResponse);
				bannerBuildSmart(adResponse.getBiddingResponse().getBidToken(), mFrame, adResponse);
			}
		}
	}

	/**
	 * Routes the same way as banners. The Criteo branch sets mInterstitialFromCriteo before the
	 * build, and the flag stays set for the ready and display checks.
	 */
	@Override
	public void interstitialAdResponse(RequestAdResponse adResponse)
	{
		perfModeDebugOk();
		mOutPerf = true;
		if (adResponse.getBiddingResponse() != null) {
			if (adResponse.getBiddingResponse().getAdapter().equals("criteo")) {
				mInterstitialFromCriteo = true;
				DebugLog.d(TAG, "interstitial Response From Perf To Criteo - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "interstitial Response From Perf To Criteo: "+adResponse);
				interstitialBuildCriteo(adResponse);
			}
			else if (adResponse.getBiddingResponse().getAdapter().equals("FBInAppBidding")) {
				DebugLog.d(TAG, "interstitial Response From Perf To FB - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "interstitial Response From Perf To FB: "+adResponse);
				interstitialBuildFB(adResponse.getBiddingResponse().getBidPayload(), adResponse);
			} else {
				DebugLog.d(TAG, "interstitial Response From Perf To Smart - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "interstitial Response From Perf To Smart: "+adResponse);
				interstitialBuildSmart(adResponse.getBiddingResponse().getBidToken(), mFrame, adResponse);
			}
		}
	}

	/**
	 * Infeed has two routes: "criteo" goes to the Criteo bridge, and every other adapter name goes
	 * to Smart with the bid token.
	 */
	@Override
	public void infeedAdResponse(RequestAdResponse adResponse)
	{
		perfModeDebugOk();
		mOutPerf = true;
		if (adResponse.getBiddingResponse() != null) {
			if (adResponse.getBiddingResponse().getAdapter().equals("criteo")) {
				DebugLog.d(TAG, "infeed Response From Perf To Criteo - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "infeed Response From Perf To Criteo: "+adResponse);
				infeedBuildCriteo(adResponse);
			} else {
				DebugLog.d(TAG, "infeed Response From Perf To Smart - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "infeed Response From Perf To Smart: "+adResponse);
				infeedBuildSmart(adResponse.getBiddingResponse().getBidToken(), mFrame, adResponse);
			}
		}

	}

	/**
	 * Native has no Smart route. Any name other than "criteo" or "FBInAppBidding" fails with that
	 * name in the message.
	 */
	@Override
	public void nativeAdResponse(RequestAdResponse adResponse)
	{
		perfModeDebugOk();
		mOutPerf = true;
		if (adResponse.getBiddingResponse() != null) {
			if (adResponse.getBiddingResponse().getAdapter().equals("criteo")) {
				DebugLog.d(TAG, "nativeAd Response From Perf To Criteo - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "nativeAd Response From Perf To Criteo: "+adResponse);
				nativeAdBuildCriteo(adResponse);
			} else if (adResponse.getBiddingResponse().getAdapter().equals("FBInAppBidding")){
				DebugLog.d(TAG, "nativeAd Response From Perf To FB - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "nativeAd Response From Perf To FB: "+adResponse);
				nativeBuildFB(adResponse.getBiddingResponse().getBidPayload(), adResponse);
			} else {
				DebugLog.d(TAG, "nativeAd Response From Perf with unknown adapter - End Task In " + (System.currentTimeMillis() - mStartTime));
				// Error case: no matching native builder for this adapter type
				nativeObjectDidFail(new Exception("Unknown adapter: " + adResponse.getBiddingResponse().getAdapter()));
			}
		}
	}

	/**
	 * Rewarded video sends "FBInAppBidding" to FB with the payload, and any other adapter name to
	 * Smart with the bid token.
	 */
	@Override
	public void rewardedVideoAdResponse(RequestAdResponse adResponse) {
		perfModeDebugOk();
		mOutPerf = true;
		if (adResponse.getBiddingResponse() != null) {
			if (adResponse.getBiddingResponse().getAdapter().equals("FBInAppBidding")) {
				DebugLog.d(TAG, "rewardedVideo Response From Perf To FB - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "rewardedVideo Response From Perf To FB: "+adResponse);
				rewardedVideoBuildFB(adResponse.getBiddingResponse().getBidPayload(), adResponse);
			} else {
				DebugLog.d(TAG, "rewardedVideo Response From Perf To Smart - End Task In " + (System.currentTimeMillis() - mStartTime));
				DebugLog.d(TAG, "rewardedVideo Response From Perf To Smart: "+adResponse);
				rewardedVideoBuildSmart(adResponse.getBiddingResponse().getBidToken(), adResponse);
			}
		}
	}

	// END CALLBACK EVENTS SECTION

	@Override
	public boolean createBanner(Frame frame, Preference preference)
	{
		// Stores the format and frame, starts this adapter's timer, and asks the started bidders
		// for banner bids. Perf itself is loaded later from callPerfApi, which then schedules
		// PerfAdapter's own timer.
		DebugLog.d(TAG, "Create Banner");
		this.mType = 1;
		this.mPreference = preference;
		this.mFrame = frame;
		scheduleTimer(mTimeOut);
		createBannerBiddingHB(preference);
		return true;
	}

	@Override
	public boolean createInterstitial(Preference preference, boolean mAutoDisplay)
	{
		// Same flow as createBanner for interstitials. mAutoDisplay is kept for the Perf request.
		DebugLog.d(TAG, "Create Interstitial");
		this.mPreference = preference;
		this.mAutoDisplay = mAutoDisplay;
		this.mType = 2;
		scheduleTimer(mTimeOut);
		createInterstitialBiddingHB(preference);
		return true;
	}

	@Override
	public boolean createInfeed(InfeedFrame infeedFrame, Preference preference)
	{
		// Marking Amazon and FB as answered before callPerfApi lets the count reach the started
		// total without them.
		this.mPreference = preference;
		this.mType = 3;
		this.mInfeedFrame = infeedFrame;
		// Amazon and FB are not asked for infeed: Perf does not wait for them.
		mResponseAmazon = true;
		mResponseFacebook = true;
		scheduleTimer(mTimeOut);
		callPerfApi(mPerfToken);
		createInfeedBiddingHB(preference);
		return true;
	}

	@Override
	public boolean createNative(Preference preference, boolean withOutCover)
	{
		// Amazon is not asked for native, so Perf does not wait for it; only FB, Criteo and Smart bid.
		this.mType = 5;
		// Runs callPerfApi before the FB, Criteo and Smart requests go out, with Amazon already
		// marked as answered.
		this.mWithOutCover = withOutCover;
		this.mPreference = preference;
		mResponseAmazon = true;
		scheduleTimer(mTimeOut);
		callPerfApi(mPerfToken);
		if (mBiddingHBFacebook != null) {
			DebugLog.d(TAG, "Facebook -  Create Native Ad");
			// The ad choice position is stored only when a preference is given. The FB native
			// listener reads it back through getAdChoicePosition.
			if (preference != null) {
				setAdChoicePosition(preference.getAdChoicePosition());
			}
			mBiddingHBFacebook.loadNativeBanner();
		}
		if (mBiddingHBCriteo != null) {
			DebugLog.d(TAG, "Criteo - Create Native Ad");
			createNativeCriteo();
		}
		if(mBiddingHBSAS !=null){
			DebugLog.d(TAG, "Smart - Create Native Ad");
			createNativeSmart();
		}
		return true;
	}

	@Override
	public boolean createRewardedVideo(Preference preference)
	{
		// Only Smart and FB bid for rewarded video: Perf does not wait for Amazon and Criteo.
		this.mType = 4;
		// Only Smart and FB are asked. Smart receives the preference and the empty schain by
		// reflection, and a failure is logged.
		this.mPreference = preference;
		mResponseAmazon = true;
		mResponseCriteo = true;
		scheduleTimer(mTimeOut);
		callPerfApi(mPerfToken);
		if(mBiddingHBSAS != null){
			DebugLog.d(TAG, "Smart - Create Rewarded Video");
			try {
				Method createRewardedVideo = mBiddingHBSAS.getClass().getMethod("createRewardedVideo", Preference.class, String.class);
				createRewardedVideo.invoke(mBiddingHBSAS, preference, getSchain());
			} catch (Exception e) {
				DebugLog.e(TAG, "Error calling createRewardedVideo: " + e.getMessage());
			}
		}
		if (mBiddingHBFacebook != null) {
			DebugLog.d(TAG, "Facebook -  Create Rewarded Video");
			mBiddingHBFacebook.loadRewardedVideo();
		}
		return true;
	}

	/**
	 * Reflective no-argument call on the Criteo bridge. Any exception, including a missing method,
	 * is swallowed.
	 */
	private void createBannerCriteo()
	{
		try {
			mBiddingHBCriteo.getClass().getMethod("createBanner").invoke(mBiddingHBCriteo);
		} catch (Exception e) {
		}
	}

	/**
	 * Called from displayInterstitial only while mInterstitialFromCriteo is set. Errors are
	 * swallowed.
	 */
	private void showCriteoInter()
	{
		try {
			mBiddingHBCriteo.getClass().getMethod("show").invoke(mBiddingHBCriteo);
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("unused")
	private void isAdLoadedCriteoInter()
	{
		try {
			mBiddingHBCriteo.getClass().getMethod("isAdLoaded").invoke(mBiddingHBCriteo);
		} catch (Exception e) {
		}
	}


	/**
	 * mWithOutCover picks a NativeBannerAd (true) or a NativeAd (false), and the ad loads with
	 * Perf's bid payload. A missing loader or ad object fails the native request at once.
	 */
	private void nativeBuildFB(String payload, RequestAdResponse adResponse) {
		if (mBiddingHBFacebook != null) {
			if (mWithOutCover) {
				NativeBannerAd mNativeBanner = mBiddingHBFacebook.createNativeBannerAd();
				if(mNativeBanner != null) {
					mNativeBanner.loadAd(mNativeBanner.buildLoadAdConfig()
							.withAdListener(getNativeFBListener(mNativeBanner, null, adResponse))
							.withBid(payload)
							.build());
				} else {
					DebugLog.d(TAG, "Native Did Fail From FB");
					nativeObjectDidFail(new Exception("Native Did Fail"));
				}
			} else {
				NativeAd mNative = mBiddingHBFacebook.createNativeAd();
				if(mNative != null) {
					mNative.loadAd(mNative.buildLoadAdConfig()
							.withAdListener(getNativeFBListener(null, mNative, adResponse))
							.withBid(payload)
							.build());
				} else {
					DebugLog.d(TAG, "Native Did Fail From FB");
					nativeObjectDidFail(new Exception("Native Did Fail"));
				}
			}
		} else {
			DebugLog.d(TAG, "Native Did Fail From FB");
			nativeObjectDidFail(new Exception("Native Did Fail"));
		}
	}

	/**
	 * Exactly one of nativeBannerAd and nativeAd is non-null, matching the kind nativeBuildFB
	 * built. On load that ad is wrapped as a NativeObject with the stored ad choice position,
	 * Perf's impression URL is called, and the object is forwarded.
	 */
	private NativeAdListener getNativeFBListener(final NativeBannerAd nativeBannerAd, final NativeAd nativeAd, final RequestAdResponse adResponse) {
		return new NativeAdListener() {

			// FB media download and logged impression events are not forwarded.
			@Override
			public void onMediaDownloaded(Ad ad) {

			}

			@Override
			public void onError(Ad ad, com.facebook.ads.AdError adError) {
				nativeObjectDidFail(new Exception(adError.getErrorMessage()));
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (nativeBannerAd != null && mContext != null) {
					NativeObject nativeObject = mBiddingHBFacebook.createNativeBannerObject(nativeBannerAd, getAdChoicePosition());
					if (adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
					nativeObjectDidLoad(nativeObject);
				} else if (nativeAd != null && mContext != null) {
					NativeObject nativeObject = mBiddingHBFacebook.createNativeObject(nativeAd, getAdChoicePosition());
					if (adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
					nativeObjectDidLoad(nativeObject);
				} else {
					// Reached when the context is null or neither ad object was passed in.
					nativeObjectDidFail(new Exception("Native Did Fail"));
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				BiddingAdapter.this.onAdClicked();
			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		};
	}

	/**
	 * Creates the FB banner view for mFrame and loads it with Perf's bid payload. On load, Perf's
	 * impression URL is called before bannerDidLoad, which receives the loader's banner height.
	 */
	private void bannerBuildFB(String bidPayload, final RequestAdResponse adResponse) {
		if (mBiddingHBFacebook != null) {
			mBiddingHBFacebook.createAdView(mFrame);
			if (mBiddingHBFacebook.getAdView() != null) {
				mBiddingHBFacebook.getAdView().loadAd(mBiddingHBFacebook.getAdView().buildLoadAdConfig().withAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, com.facebook.ads.AdError adError) {
						DebugLog.d(TAG, "Banner Did Fail From FB: "+adError.getErrorMessage());
						bannerDidFail(new Exception(adError.toString()));
					}

					@Override
					public void onAdLoaded(Ad ad) {
						DebugLog.d(TAG, "Banner Did Load From FB: "+ad);
						adResponse.callAdImpressionUrl();
						bannerDidLoad(mBiddingHBFacebook.getAdView(), mBiddingHBFacebook.getBannerHeight());
					}

					@Override
					public void onAdClicked(Ad ad) {
						BiddingAdapter.this.onAdClicked();
					}

					@Override
					public void onLoggingImpression(Ad ad) {

					}
				}).withBid(bidPayload).build());
			} else {
				DebugLog.d(TAG, "Banner Did Fail From FB");
				bannerDidFail(new Exception("Banner Did Fail"));
			}
		}  else {
			DebugLog.d(TAG, "Banner Did Fail From FB");
			bannerDidFail(new Exception("Banner Did Fail"));
		}
	}

	/**
	 * Asks the Criteo bridge to render the token stored under Perf's bid token. The loaded view
	 * reports mFrame's height, and Perf's impression URL is called after bannerDidLoad.
	 */
	private void bannerBuildCriteo(final RequestAdResponse adResponse) {
		if (mBiddingHBCriteo != null) {
			CriteoBannerListener mListener = new CriteoBannerListener() {

				@Override
				public void bannerCriteoDidLoad(View view) {
					bannerDidLoad(view, mFrame.getHeight());
					if (adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
				}

				@Override
				public void bannerCriteoDidFail(Exception error) {
					bannerDidFail(error);
				}

				@Override
				public void bannerCriteoDidClicked() {
					onAdClicked();
				}
			};
			try {
				Method bannerBuildCriteo = mBiddingHBCriteo.getClass().getMethod("bannerBuildCriteo", Object.class, CriteoBannerListener.class);
				// The map lookup yields null when Perf's bid token matches no stored key. Any
				// reflective error is turned into bannerDidFail.
				bannerBuildCriteo.invoke(mBiddingHBCriteo, mTokenCriteo.get(adResponse.getBiddingResponse().getBidToken()), mListener);
			} catch (Exception e) {
				DebugLog.d(TAG, "Exception");
				bannerDidFail(new Exception("Banner Did Fail"));
			}
		} else {
			DebugLog.d(TAG, "BANNER_FAIL");
			bannerDidFail(new Exception("Banner Did Fail"));
		}
	}

	/**
	 * Keeps the FB interstitial in mInterstitialFB so the ready and display checks can find it. On
	 * load, interstitialDidLoad comes before Perf's impression URL.
	 */
	private void interstitialBuildFB(String bidPayload, final RequestAdResponse adResponse) {
		if (mBiddingHBFacebook != null) {
			mInterstitialFB = mBiddingHBFacebook.createInterstitial();
			if (mInterstitialFB != null) {
				mInterstitialFB.loadAd(mInterstitialFB.buildLoadAdConfig()
						.withAdListener(new InterstitialAdListener() {
							@Override
							public void onError(Ad ad, com.facebook.ads.AdError adError) {
								DebugLog.d(TAG, "interstitial Did Fail From FB: "+adError.getErrorMessage());
								interstitialDidFail(new Exception(adError.toString()));
							}

							@Override
							public void onAdLoaded(Ad ad) {
								DebugLog.d(TAG, "interstitial Did Load From FB: "+ad);
								interstitialDidLoad();
								if (adResponse != null) {
									adResponse.callAdImpressionUrl();
								}
							}

							@Override
							public void onAdClicked(Ad ad) {
								BiddingAdapter.this.onAdClicked();
							}

							@Override
							public void onLoggingImpression(Ad ad) {

							}

							@Override
							public void onInterstitialDisplayed(Ad ad) {
								interstitialDidShown();
							}

							@Override
							public void onInterstitialDismissed(Ad ad) {
								interstitialDisappear();
							}
						})
						.withBid(bidPayload)
						.build());
			} else {
				interstitialDidFail(new Exception("Interstitial Did Fail"));
			}
		} else {
			interstitialDidFail(new Exception("Interstitial Did Fail"));
		}
	}

	/**
	 * Keeps the FB rewarded video in mRewardedVideoAdFB and loads it with Perf's bid payload. A
	 * missing loader or ad object reports an error at once.
	 */
	private void rewardedVideoBuildFB(String bidPayload, final RequestAdResponse adResponse) {
		if (mBiddingHBFacebook != null) {
			mRewardedVideoAdFB = mBiddingHBFacebook.createRewardedVideoAd();
			if (mRewardedVideoAdFB != null) {
				mRewardedVideoAdFB.loadAd(mRewardedVideoAdFB.buildLoadAdConfig()
						.withAdListener(getRewardedAdListener(adResponse))
						.withBid(bidPayload).build());
			} else {
				rewardedVideoError(new Exception("Rewarded Video Did Fail"));
			}
		} else {
			rewardedVideoError(new Exception("Rewarded Video Did Fail"));
		}
	}

	/**
	 * Maps FB rewarded events: the logged impression counts as appeared, completion counts as a
	 * reward earned with no VideoReward, and load calls Perf's impression URL before reporting.
	 */
	private RewardedVideoAdListener getRewardedAdListener(final RequestAdResponse adResponse)
	{
		return new RewardedVideoAdListener() {

			@Override
			public void onError(Ad ad, com.facebook.ads.AdError adError) {
				rewardedVideoError(new Exception(adError.getErrorMessage()));
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (adResponse != null) {
					adResponse.callAdImpressionUrl();
				}
				rewardedVideoLoaded();
			}

			@Override
			public void onAdClicked(Ad ad) {
				rewardedVideoClicked();
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				rewardedVideoAppeared();
			}

			@Override
			public void onRewardedVideoCompleted() {
				rewardedVideoEarned(null);
			}

			@Override
			public void onRewardedVideoClosed() {
				rewardedVideoClosed();
			}
		};
	}

	/**
	 * Wraps Criteo interstitial events into this adapter's callbacks and has the bridge build the
	 * ad from the token stored under Perf's bid token. Exceptions from the reflective call are
	 * caught here.
	 */
	private void interstitialBuildCriteo(final RequestAdResponse adResponse) {
		if (mBiddingHBCriteo != null) {
			CriteoInterstitialListener mListener = new CriteoInterstitialListener() {
				@Override
				public void interstitialCriteoDidLoad() {
					if (adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
					interstitialDidLoad();
				}

				@Override
				public void interstitialCriteoDidFail(Exception exception) {
					interstitialDidFail(exception);
				}

				@Override
				public void interstitialCriteoClicked() {
					onAdClicked();
				}

				@Override
				public void interstitialCriteoShown() {
					interstitialDidShown();
				}

				@Override
				public void interstitialCriteoDisappear() {
					interstitialDisappear();
				}
			};
			try {
				Method interstitialBuildCriteo = mBiddingHBCriteo.getClass()
						.getMethod("interstitialBuildCriteo",
								Object.class,
								CriteoBannerListener.class);

				interstitialBuildCriteo.invoke(mBiddingHBCriteo, mTokenCriteo.get(adResponse.getBiddingResponse().getBidToken()), mListener);
			} catch (Exception e) {
			}
		} else {
			interstitialDidFail(new Exception("Interstitial Did Fail"));
		}
	}

	/**
	 * Fetches the Smart interstitial for the stored bid object and attaches a listener. A missing
	 * bidder or bid object, a reflective error, or a null interstitial each end in
	 * interstitialDidFail.
	 */
	private void interstitialBuildSmart(String adToken, Object adUnit, final RequestAdResponse adResponse)
	{
		if (mBiddingHBSAS != null && mTokenSmart.get(adToken.trim()) != null) {
			try {
				Method getInterstitialSmart = mBiddingHBSAS.getClass().getMethod("getInterstitialSmart", Object.class);
				mInterstitialSmart = getInterstitialSmart.invoke(mBiddingHBSAS, mTokenSmart.get(adToken.trim()));
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting interstitial: " + e.getMessage());
				interstitialDidFail(e);
				return;
			}

			if (mInterstitialSmart != null) {
				try {
					// Methods declared on an anonymous Object cannot be called through any Java
					// type outside it, so they are reachable only by reflection. The bidder
					// receives this object through setInterstitialSmartListener.
					Object listener = new Object() {
						public void onInterstitialAdLoaded(Object adInfo) {
							interstitialDidLoad();
							if (adResponse != null) {
								adResponse.callAdImpressionUrl();
							}
						}

						public void onInterstitialAdFailedToLoad(Exception error) {
							interstitialDidFail(error);
						}

						public void onInterstitialAdShown() {
							interstitialDidShown();
						}

						public void onInterstitialAdFailedToShow(Exception error) {
							interstitialDidFail(error);
						}

						public void onInterstitialAdClosed() {
							interstitialDisappear();
						}

						public void onInterstitialAdClicked() {
							onAdClicked();
						}
					};
					
					Method setInterstitialSmartListener = mBiddingHBSAS.getClass().getMethod(
							"setInterstitialSmartListener", 
							Object.class, 
							Object.class);
					
					setInterstitialSmartListener.invoke(mBiddingHBSAS, mInterstitialSmart, listener);
				} catch (Exception e) {
					DebugLog.e(TAG, "Error setting interstitial listener: " + e.getMessage());
					interstitialDidFail(e);
				}
			} else {
				DebugLog.d(TAG, "Interstitial Did Fail From Smart: Interstitial is null");
				interstitialDidFail(new Exception("Interstitial is null"));
			}
		} else {
			DebugLog.d(TAG, "Interstitial Did Fail From Smart");
			interstitialDidFail(new Exception("Smart Ad not available"));
		}
	}

	/**
	 * Same flow as interstitialBuildSmart for rewarded video. Once mRewardedVideoSmart is set,
	 * isRewardedVideoReady reports true.
	 */
	private void rewardedVideoBuildSmart(String adToken, final RequestAdResponse adResponse) {
		if (mBiddingHBSAS != null && mTokenSmart.get(adToken.trim()) != null) {
			try {
				Method getRewardedVideoSmart = mBiddingHBSAS.getClass().getMethod("getRewardedVideoSmart", Object.class);
				mRewardedVideoSmart = getRewardedVideoSmart.invoke(mBiddingHBSAS, mTokenSmart.get(adToken.trim()));
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting rewarded video: " + e.getMessage());
				rewardedVideoError(e);
				return;
			}

			if (mRewardedVideoSmart != null) {
				try {
					Object listener = new Object() {};
					
					Method setRewardedVideoSmartListener = mBiddingHBSAS.getClass().getMethod(
							"setRewardedVideoSmartListener", 
							Object.class, 
							Object.class);
					
					setRewardedVideoSmartListener.invoke(mBiddingHBSAS, mRewardedVideoSmart, listener);
				} catch (Exception e) {
					DebugLog.e(TAG, "Error setting rewarded video listener: " + e.getMessage());
					rewardedVideoError(e);
				}
			} else {
				DebugLog.d(TAG, "Rewarded Video Did Fail From Smart: Rewarded video is null");
				rewardedVideoError(new Exception("Rewarded video is null"));
			}
		} else {
			DebugLog.d(TAG, "Rewarded Video Did Fail From Smart");
			rewardedVideoError(new Exception("Smart Ad not available"));
		}
	}

	/**
	 * Infeed counterpart of bannerBuildCriteo, reusing the banner listener type. The loaded view
	 * reports mFrame's height, and Perf's impression URL is called after infeedDidLoad.
	 */
	private void infeedBuildCriteo(final RequestAdResponse adResponse) {
		if (mBiddingHBCriteo != null) {
			CriteoBannerListener mListener = new CriteoBannerListener() {

				@Override
				public void bannerCriteoDidLoad(View view) {
					infeedDidLoad(view, mFrame.getHeight());
					if (adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
				}

				@Override
				public void bannerCriteoDidFail(Exception error) {
					infeedDidFail(error);
				}

				@Override
				public void bannerCriteoDidClicked() {
					onAdClicked();
				}

			};
			try {
				Method infeedBuildCriteo = mBiddingHBCriteo.getClass().getMethod("infeedBuildCriteo", Object.class, CriteoBannerListener.class);
				infeedBuildCriteo.invoke(mBiddingHBCriteo, mTokenCriteo.get(adResponse.getBiddingResponse().getBidToken()), mListener);
			} catch (Exception e) {
			}
		} else {
			infeedDidFail(new Exception("Infeed Did Fail"));
		}
	}

	/**
	 * Has the Criteo bridge build a native ad from the token stored under Perf's bid token. Perf's
	 * impression URL is called before nativeObjectDidLoad.
	 */
	private void nativeAdBuildCriteo(final RequestAdResponse adResponse) {
		if (mBiddingHBCriteo != null) {
			CriteoNativeAdListener mListener = new CriteoNativeAdListener() {
				@Override
				public void nativeCriteoDidLoad(NativeObject sdkAdNative) {
					if (adResponse != null) {
						adResponse.callAdImpressionUrl();
					}
					nativeObjectDidLoad(sdkAdNative);
				}

				@Override
				public void nativeCriteoDidFail(Exception error) {
					nativeObjectDidFail(error);
				}
			};
			try {
				Method nativeBuildCriteo = mBiddingHBCriteo.getClass()
						.getMethod("nativeAdBuildCriteo", Object.class, CriteoNativeAdListener.class);
				nativeBuildCriteo.invoke(mBiddingHBCriteo, mTokenCriteo.get(adResponse.getBiddingResponse().getBidToken()), mListener);
			} catch (Exception e) {
			}
		} else {
			nativeObjectDidFail(new Exception("Native Did Fail"));
		}
	}

	/**
	 * Asks each started bidder in turn: Criteo, Smart with the preference and the empty schain,
	 * Amazon with the preference, then FB. Each request is skipped when that bidder is null.
	 */
	private void createBannerBiddingHB(Preference preference)
	{
		if (mBiddingHBCriteo != null) {
			DebugLog.d(TAG, "Criteo - Create Banner");
			createBannerCriteo();
		}
		if (mBiddingHBSAS != null) {
			DebugLog.d(TAG, "Smart - Create Banner");
			try {
				Method createBanner = mBiddingHBSAS.getClass().getMethod("createBanner", Preference.class, String.class);
				createBanner.invoke(mBiddingHBSAS, preference, getSchain());
			} catch (Exception e) {
				DebugLog.e(TAG, "Error calling createBanner: " + e.getMessage());
			}
		}
		if (mBiddingHBAmazonAPS != null) {
			DebugLog.d(TAG, "Amazon - Create Banner");
			mBiddingHBAmazonAPS.loadBanner(preference);
		}
		if (mBiddingHBFacebook != null) {
			DebugLog.d(TAG, "Facebook - Create Banner");
			mBiddingHBFacebook.loadInterstitial();
		}
	}

	/**
	 * Same order as banners: Criteo, Smart, Amazon, then FB. A Smart reflective failure is only
	 * logged.
	 */
	private void createInterstitialBiddingHB(Preference preference)
	{
		if (mBiddingHBCriteo != null) {
			DebugLog.d(TAG, "Criteo - Create Interstitial");
			createInterstitialCriteo();
		}

		if (mBiddingHBSAS != null) {
			DebugLog.d(TAG, "Smart - Create Interstitial");
			try {
				Method createInterstitial = mBiddingHBSAS.getClass().getMethod("createInterstitial", Preference.class, String.class);
				createInterstitial.invoke(mBiddingHBSAS, preference, getSchain());
			} catch (Exception e) {
				DebugLog.e(TAG, "Error calling createInterstitial: " + e.getMessage());
			}
		}

		if (mBiddingHBAmazonAPS != null) {
			DebugLog.d(TAG, "Amazon - Create Interstitial");
			mBiddingHBAmazonAPS.loadInterstitial(preference);
		}

		if (mBiddingHBFacebook != null) {
			DebugLog.d(TAG, "Facebook - Create Interstitial");
			mBiddingHBFacebook.loadNativeAd();
		}

	}

	/**
	 * Only Smart and Criteo are asked, matching createInfeed, which marks Amazon and FB as
	 * answered.
	 */
	private void createInfeedBiddingHB(Preference preference)
	{
		if (mBiddingHBSAS != null) {
			DebugLog.d(TAG, "Smart - Create Infeed");
			try {
				Method createInfeed = mBiddingHBSAS.getClass().getMethod("createInfeed", Preference.class, String.class);
				createInfeed.invoke(mBiddingHBSAS, preference, getSchain());
			} catch (Exception e) {
				DebugLog.e(TAG, "Error calling createInfeed: " + e.getMessage());
			}
		}
		if (mBiddingHBCriteo != null) {
			DebugLog.d(TAG, "Criteo - Create Infeed");
			createInfeedCriteo();
		}
	}

	/**
	 * If the reflective call fails, Smart is reported as failed so that callPerfApi is not left
	 * waiting for it.
	 */
	private void createNativeSmart() {
		try {
			Method createNative = mBiddingHBSAS.getClass().getMethod("createNative", Preference.class, String.class);
			createNative.invoke(mBiddingHBSAS, mPreference, getSchain());
		} catch (Exception e) {
			DebugLog.e(TAG, "Error calling createNative: " + e.getMessage());
			failSmart(mPerfToken, null);
		}
	}

	/**
	 * Gets the Smart banner view for the stored bid object and attaches a listener by reflection.
	 * When adUnit is a RelativeLayout, the view is also added to it at full width and wrapped
	 * height. A failure at any step reports bannerDidFail.
	 */
	private void bannerBuildSmart(String adToken, Object adUnit, final RequestAdResponse adResponse)
	{
		if (mBiddingHBSAS != null && mTokenSmart.get(adToken.trim()) != null) {
			try {
				Method getBannerSmart = mBiddingHBSAS.getClass().getMethod("getBannerSmart", Object.class);
				mSmartBannerView = (View) getBannerSmart.invoke(mBiddingHBSAS, mTokenSmart.get(adToken.trim()));
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting banner view: " + e.getMessage());
				bannerDidFail(e);
				return;
			}

			if (mSmartBannerView != null) {
				try {
					Object listener = new Object() {
						// The height comes from the bidder's preferred height for adInfo. If that
						// lookup throws, the load is reported as a failure instead.
						public void onBannerAdLoaded(Object adInfo) {
							int height;
							try {
								height = smartPreferredHeight(adInfo);
							} catch (Exception e) {
								bannerDidFail(e);
								return;
							}
							bannerDidLoad(mSmartBannerView, height);
							if (adResponse != null) {
								adResponse.callAdImpressionUrl();
							}
						}

						public void onBannerAdFailedToLoad(Exception error) {
							bannerDidFail(error);
						}

						public void onBannerAdClicked() {
							onAdClicked();
						}
					};
					
					Method setBannerSmartListener = mBiddingHBSAS.getClass().getMethod(
							"setBannerSmartListener", 
							View.class, 
							Object.class);
					
					setBannerSmartListener.invoke(mBiddingHBSAS, mSmartBannerView, listener);
					
					// The view is added after the listener is set. For other adUnit types it is
					// not attached here.
					if (adUnit instanceof RelativeLayout && mSmartBannerView != null) {
						((RelativeLayout) adUnit).addView(mSmartBannerView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				} catch (Exception e) {
					DebugLog.e(TAG, "Error setting banner listener: " + e.getMessage());
					bannerDidFail(e);
				}
			} else {
				DebugLog.d(TAG, "Banner Did Fail From Smart: Banner view is null");
				bannerDidFail(new Exception("Banner view is null"));
			}
		} else {
			DebugLog.d(TAG, "Banner Did Fail From Smart");
			bannerDidFail(new Exception("Banner Did Fail"));
		}
	}

	/**
	 * Reflective call whose result is unboxed to int. It throws if the method is missing or
	 * returns null.
	 */
	private int smartPreferredHeight(Object adInfo) throws Exception
	{
		Method getPreferredHeightGeneric = mBiddingHBSAS.getClass().getMethod("getPreferredHeightGeneric", Object.class);
		return (int) getPreferredHeightGeneric.invoke(mBiddingHBSAS, adInfo);
	}

	/**
	 * Same as bannerBuildSmart, but it reports infeed events and uses RelativeLayout params when
	 * adding the view.
	 */
	private void infeedBuildSmart(String adToken, Object adUnit, final RequestAdResponse adResponse)
	{
		if (mBiddingHBSAS != null && mTokenSmart.get(adToken.trim()) != null) {
			try {
				Method getBannerSmart = mBiddingHBSAS.getClass().getMethod("getBannerSmart", Object.class);
				mSmartInfeedView = (View) getBannerSmart.invoke(mBiddingHBSAS, mTokenSmart.get(adToken.trim()));
			} catch (Exception e) {
				DebugLog.e(TAG, "Error getting infeed view: " + e.getMessage());
				infeedDidFail(e);
				return;
			}

			if (mSmartInfeedView != null) {
				try {
					Object listener = new Object() {
						public void onBannerAdLoaded(Object adInfo) {
							int height;
							try {
								height = smartPreferredHeight(adInfo);
							} catch (Exception e) {
								infeedDidFail(e);
								return;
							}
							infeedDidLoad(mSmartInfeedView, height);
							if (adResponse != null) {
								adResponse.callAdImpressionUrl();
							}
						}

						public void onBannerAdFailedToLoad(Exception error) {
							infeedDidFail(error);
						}

						public void onBannerAdClicked() {
							onAdClicked();
						}
					};
					
					Method setBannerSmartListener = mBiddingHBSAS.getClass().getMethod(
							"setBannerSmartListener", 
							View.class, 
							Object.class);
					
					setBannerSmartListener.invoke(mBiddingHBSAS, mSmartInfeedView, listener);
					
					if (adUnit instanceof RelativeLayout && mSmartInfeedView != null) {
						((RelativeLayout) adUnit).addView(mSmartInfeedView, new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, 
								RelativeLayout.LayoutParams.WRAP_CONTENT));
					}
				} catch (Exception e) {
					DebugLog.e(TAG, "Error setting infeed listener: " + e.getMessage());
					infeedDidFail(e);
				}
			} else {
				DebugLog.d(TAG, "Infeed Did Fail From Smart: Infeed view is null");
				infeedDidFail(new Exception("Infeed view is null"));
			}
		} else {
			DebugLog.d(TAG, "Infeed Did Fail From Smart");
			infeedDidFail(new Exception("Smart Ad not available"));
		}
	}

	/**
	 * Reflective no-argument createInfeed on the Criteo bridge; exceptions are swallowed.
	 */
	private void createInfeedCriteo()
	{
		try {
			mBiddingHBCriteo.getClass().getMethod("createInfeed").invoke(mBiddingHBCriteo);
		} catch (Exception e) {
		}
	}

	/**
	 * Reflective no-argument createNative on the Criteo bridge; exceptions are swallowed.
	 */
	private void createNativeCriteo()
	{
		try {
			mBiddingHBCriteo.getClass().getMethod("createNative").invoke(mBiddingHBCriteo);
		} catch (Exception e) {
		}
	}

	/**
	 * Reflective no-argument createInterstitial on the Criteo bridge; exceptions are swallowed.
	 */
	private void createInterstitialCriteo()
	{
		try {
			mBiddingHBCriteo.getClass().getMethod("createInterstitial").invoke(mBiddingHBCriteo);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isInterstitialReady()
	{
		// Priority is the Criteo flag, then a loaded FB interstitial, then a Smart interstitial
		// (ready once it is showable), then Perf.
		if (mInterstitialFromCriteo) {
			return mInterstitialFromCriteo;
		} else if (mInterstitialFB != null && mInterstitialFB.isAdLoaded()) {
			return true;
		} else if (mInterstitialSmart != null){
			try {
				Method isInterstitialShowable = mBiddingHBSAS.getClass().getMethod("isInterstitialShowable", Object.class);
				// A reflective failure counts as not ready, and Perf is not consulted in that
				// case.
				return (boolean) isInterstitialShowable.invoke(mBiddingHBSAS, mInterstitialSmart);
			} catch (Exception e) {
				return false;
			}
		} 

		// Reached when the Criteo flag is clear, FB has no loaded ad, and no Smart interstitial is
		// held.
		return mAdsAdapter.isInterstitialReady();
	}

	@Override
	public boolean isRewardedVideoReady()
	{
		// FB counts as ready only once loaded, while a Smart rewarded object counts as ready as
		// soon as it is set. Otherwise Perf decides.
		if (mRewardedVideoAdFB != null && mRewardedVideoAdFB.isAdLoaded()) {
			return true;
		}

		if(mRewardedVideoSmart != null){
			return true;
		}

		return mAdsAdapter.isRewardedVideoReady();
	}

	@Override
	public boolean showRewardedVideo()
	{
		if (isRewardedVideoReady()) {
			// Raised while a bidder video is shown, and cleared on every path that returns false
			// or hands over to Perf.
			mWithOutCover = true;

			if(mRewardedVideoSmart != null){
				try {
					// Show through BiddingHBSAS with the rewarded video object
					Method showRewardedVideo = mBiddingHBSAS.getClass().getMethod("showRewardedVideo", Object.class);
					// The bidder's show is called first, and then show is also tried directly on
					// the Smart rewarded manager class. Only a failure of the first call makes the
					// method return false.
					showRewardedVideo.invoke(mBiddingHBSAS, mRewardedVideoSmart);
					
					// Also call show directly on the SASRewardedVideoManager object
					try {
						Class<?> rewardedVideoManagerClass = Class.forName("com.smartadserver.android.library.rewarded.SASRewardedVideoManager");
						Method show = rewardedVideoManagerClass.getMethod("show");
						show.invoke(mRewardedVideoSmart);
					} catch (Exception e) {
						DebugLog.i(TAG, "Direct access to reward video manager failed, relying on BiddingHBSAS: " + e.getMessage());
					}
					
					return true;
				} catch (Exception e) {
					DebugLog.e(TAG, "Error showing rewarded video: " + e.getMessage());
					return false;
				}
			}

			if(mRewardedVideoAdFB != null){
				mRewardedVideoAdFB.show();
				return true;
			}

			mWithOutCover = false;
			return false;
		}

		// Nothing is ready, Perf included, and Perf's show result is returned as is.
		mWithOutCover = false;
		return mAdsAdapter.showRewardedVideo();
	}

	@Override
	public boolean displayInterstitial()
	{
		// Checks run in the same order as isInterstitialReady, so the ad that reported ready is
		// the one shown.
		if (isInterstitialReady()) {
			mWithOutCover = true;
			if (mInterstitialFromCriteo) {
				showCriteoInter();
			} else if (mInterstitialFB != null && mInterstitialFB.isAdLoaded()) {
				mInterstitialFB.show();
			} else if (mInterstitialSmart != null ) {
				try {
					Method isInterstitialShowable = mBiddingHBSAS.getClass().getMethod("isInterstitialShowable", Object.class);
					// Showability is checked again at display time. An ad that is not showable
					// returns false without turning to Perf.
					boolean showable = (boolean) isInterstitialShowable.invoke(mBiddingHBSAS, mInterstitialSmart);
					
					if (showable) {
						Method showInterstitial = mBiddingHBSAS.getClass().getMethod("showInterstitial", Object.class);
						showInterstitial.invoke(mBiddingHBSAS, mInterstitialSmart);
					} else {
						DebugLog.d(TAG, "Interstitial is not ready to show");
						return false;
					}
				} catch (Exception e) {
					DebugLog.e(TAG, "Error showing interstitial: " + e.getMessage());
					mWithOutCover = false;
					return false;
				}
			} else {
				mWithOutCover = false;
				return mAdsAdapter.displayInterstitial();
			}
			return true;
		}

		// Nothing is ready, and Perf's display result is returned as is.
		return mAdsAdapter.displayInterstitial();
	}

	/**
	 * Passes the debug flag to the base adapter, to Amazon directly and to Smart by reflection.
	 * Criteo and FB are not changed here.
	 */
	@Override
	protected void setDebugMode(boolean isTest)
	{
		super.setDebugMode(isTest);
		if (mBiddingHBAmazonAPS != null) {
			mBiddingHBAmazonAPS.enableLogging(isTest);
		}
		if (mBiddingHBSAS != null) {
			try {
				Method enableLogging = mBiddingHBSAS.getClass().getMethod("enableLogging", boolean.class);
				enableLogging.invoke(mBiddingHBSAS, isTest);
			} catch (Exception e) {
				DebugLog.e(TAG, "Error enabling logging: " + e.getMessage());
			}
		}
	}

	/**
	 * Releases Smart, Criteo and FB under this object's lock, then the base adapter last.
	 */
	@Override
	public void releaseMemory() {
		synchronized (this) {
			releaseMemorySmart();
			releaseMemoryCriteo();
			releaseMemoryFacebook();

			super.releaseMemory();
		}
	}

	/**
	 * Hands the Smart interstitial back to the bidder before dropping the references. The rewarded
	 * object is simply dropped, and mBiddingHBSAS is cleared even when it was already null.
	 */
	private void releaseMemorySmart() {
		if (mInterstitialSmart != null) {
			try {
				Method releaseInterstitialMemory = mBiddingHBSAS.getClass().getMethod("releaseInterstitialMemory", Object.class);
				releaseInterstitialMemory.invoke(mBiddingHBSAS, mInterstitialSmart);
			} catch (Exception e) {
				DebugLog.e(TAG, "Error releasing interstitial memory: " + e.getMessage());
			}
			mInterstitialSmart = null;
		}
		if (mRewardedVideoSmart != null) {
			mRewardedVideoSmart = null;
		}
		mBiddingHBSAS = null;
	}

	/**
	 * Asks the Criteo bridge to release its resources. Any error is ignored and the reference is
	 * cleared either way.
	 */
	private void releaseMemoryCriteo() {
		if (mBiddingHBCriteo != null) {
			try {
				mBiddingHBCriteo.getClass().getMethod("releaseMemory").invoke(mBiddingHBCriteo);
			} catch (Exception e) {
			}
			mBiddingHBCriteo = null;
		}
	}

	/**
	 * Destroys the FB banner view through the loader and drops the loader, so later null checks on
	 * mBiddingHBFacebook skip FB.
	 */
	private void releaseMemoryFacebook() {
		if (mBiddingHBFacebook != null) {
			mBiddingHBFacebook.destroyAdView();
			mBiddingHBFacebook = null;
		}
	}
}
