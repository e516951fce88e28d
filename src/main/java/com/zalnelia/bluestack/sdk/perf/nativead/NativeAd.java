/*
 * Manages one native ad from request to teardown: it fetches an ad on a background task, exposes
 * the response's fields to the app, and wires clicks, impressions and viewability and video events
 * to trackers. loadAd cancels any earlier task and builds a request from the targeting fields. On
 * success the response is stored in mAdResponse, and onAdLoaded is posted to the main looper. The
 * app then registers views, the media view or container, and the viewability container; these
 * steer clicks to doClickAction and the first impression to doImpressionAction. mAdResponse and
 * the views are shared with background and posted work under synchronized(this), and mIsDestroyed
 * lets pending work stop once destroy has run.
 */
package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.nativead.NativeAdImpressionListener;
import com.zalnelia.bluestack.sdk.appsfire.util.UiUtils;
import com.zalnelia.bluestack.sdk.listener.NativeAdListener;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.request.AdRequestTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.sdk.perf.view.AdChoiceImageView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionTracker;
import com.zalnelia.bluestack.sdk.perf.vast.VastView;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;

/**
 * Only the response survives parceling; the context, listeners, targeting and views do not.
 */
public class NativeAd implements Ad, Parcelable {
    /**
     * The ad type number replaces the click URL placeholder in getUrlClick, and HIMONO is the one
     * type that leaves video off in requests.
     */
    public static final int NATIVEADTYPE_SUSHI = 1;
    public static final int NATIVEADTYPE_HIMONO = 2;
    public static final int NATIVEADTYPE_NATIVE = 3;
    public static final int NATIVEADTYPE_SASHIMI = 5;
    /**
     * Records the last video quartile band reported to OMHandler, so each band is signalled once
     * while playback stays in it; START means nothing has been reported yet.
     */
    private final static int PROGRESS_STATE_FIRST_QUARTILE = 10;
    private final static int PROGRESS_STATE_MIDPOINT = 20;
    private final static int PROGRESS_STATE_THIRD_QUARTILE = 30;
    private final static int PROGRESS_STATE_START = -10;

    protected Context mContext;
    private RequestAdResponse mAdResponse;
    private AdRequestTask mRequestThread;
    protected String mPublisherId;
    private NativeMedia mNativeMedia;
    private Handler mHandler;
    private NativeAdListener mNativeAdListener;
    private NativeAdImpressionListener nativeAdImpressionListener;
    private ImpressionTracker mImpManager;
    private ImpressionWebView mImpressionWebView;
    private View mAdContainer;
    protected String mKeyWord;
    protected String mAge;
    protected Gender mGender;
    protected Location mLocation;
    private int mNativeAdType;
    /**
     * Set first thing in destroy; createMediaContainer and the posted impression runnable check it
     * so late callbacks do nothing.
     */
    private boolean mIsDestroyed;
    private AdChoiceView mAdChoiceView;
    private Bitmap mScreenShotBitmap;
    /**
     * Guards doImpressionAction so an ad reports at most one impression; consumeAd resets it
     * together with the response.
     */
    private boolean mSeen;
    private int mProgressState = PROGRESS_STATE_START;
    private boolean mVideoCompleted;

    /**
     * The handler is bound to the main looper, so listener callbacks from notifyAdLoaded and
     * notifyLoadAdFailed run on the UI thread even though the request finishes on a background
     * task.
     */
    public NativeAd(Context context, String publisherId) {
        mContext = context;
        mPublisherId = publisherId;
        mHandler = new Handler(mContext.getMainLooper());
        mNativeAdType = NATIVEADTYPE_NATIVE;
        mSeen = false;
        UiUtils.getInstance().loadLanguageMap(mContext);
    }

    /**
     * Drops the current response, so isAdLoaded returns false and the next loaded ad can fire its
     * own impression.
     */
    public void consumeAd() {
        mAdResponse = null;
        mSeen = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order matters: the flag is set before anything else, so posted work that runs later bails
     * out. Clearing the listener turns pending load notifications into no-ops. The OM session is
     * stopped while mAdContainer is still set, because that container is the session key.
     */
    @Override
    public void destroy() {
        mIsDestroyed = true;

        if (mRequestThread != null) {
            mRequestThread.cancel();
        }

        mNativeAdListener = null;

        OMHandler.getInstance().stopSessionFor(mAdContainer);

        // Holds the same lock as the impression thread, so a response or web view is not torn down
        // while that thread is using it.
        synchronized (this) {
            mAdResponse = null;
            if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
                mScreenShotBitmap.recycle();
                mScreenShotBitmap = null;
            }

            if (mImpressionWebView != null) {
                mImpressionWebView.destroy();
                mImpressionWebView = null;
            }

            if (mImpManager != null) {
                mImpManager.release();
                mImpManager = null;
            }
            mAdContainer = null;
        }
    }

    /**
     * The URL is opened and the click trackers are called on every click. The ad flag only decides
     * whether the listener hears onAdClicked, and registered views always pass true.
     */
    public void doClickAction(boolean ad) {
        String clickURL = getUrlClick();
        if (null != clickURL && !clickURL.isEmpty()) {
            PerfUtils.openUrl(clickURL, mAdResponse.getClicktype(), mContext);
        }

        if (null != mNativeAdListener && ad) {
            mNativeAdListener.onAdClicked(this);
        }

        if (null != mAdResponse) {
            mAdResponse.callClickTrackers();
        }
    }

    /**
     * Runs from the ImpressionTracker callback or from the cross-platform path. mSeen is set on
     * the calling thread before the worker starts, so repeated calls do not start more threads.
     */
    public void doImpressionAction() {
        if (!mSeen) {
            mSeen = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locks against destroy, which nulls mAdResponse and the trackers under the
                    // same monitor.
                    synchronized (NativeAd.this) {
                        if (null != mAdResponse) {
                            AdPreferences pref = new AdPreferences(mContext);
                            // The stored ID goes into the exclude list that getNativeAdRequest
                            // sends, so later requests skip ads already shown.
                            pref.addSeenNativeAdId(mAdResponse.getAdId());
                            mAdResponse.callAdImpressionUrl();

                            if (null != nativeAdImpressionListener) {
                                nativeAdImpressionListener.onAdImpression();
                            }

                            if (null != mImpManager) {
                                mImpManager.scheduleReport(mAdResponse.getMaxViewabilityTime());
                            }

                            // impression track
                            Handler handler = new Handler(mContext.getMainLooper());
                            // Captured into a local because consumeAd or destroy may null
                            // mAdResponse before the posted runnable runs.
                            final RequestAdResponse adResponse = mAdResponse;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (NativeAd.this) {
                                        // Once destroyed, no web view is created and nothing is
                                        // signalled for a container that has already been cleared.
                                        if (mIsDestroyed) {
                                            return;
                                        }
                                        // Any earlier impression web view is destroyed before it
                                        // is replaced, so only one stays alive.
                                        if (mImpressionWebView != null) {
                                            mImpressionWebView.destroy();
                                        }
                                        mImpressionWebView = new ImpressionWebView(mContext);
                                        mImpressionWebView.loadImpressions(adResponse);

                                        // The OM ad-loaded event is signalled before the
                                        // impression, in that order, on the same container key.
                                        OMHandler.getInstance().signalAdLoaded(mAdContainer);
                                        OMHandler.getInstance().signalImpressionFor(mAdContainer);
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Built once and cached. Later calls return the same view, even with another context or a
     * newer response, and they return null until a response exists.
     */
    public AdChoiceView getAdChoiceView(Context context) {
        if (null != mAdResponse) {
            String imageUrl = mAdResponse.getAdChoiceImageUrl();
            String adChoiceUrl = mAdResponse.getAdChoiceUrl();
            if (null == mAdChoiceView && null != context) {
                mAdChoiceView = new AdChoiceView(context, imageUrl, adChoiceUrl);
            }
        }
        return mAdChoiceView;
    }

    public RequestAdResponse getAdResponse() {
        return mAdResponse;
    }

    public String getAge() {
        return mAge;
    }

    /**
     * Returns 0 when no ad is loaded.
     */
    public double getAverageUserRating() {
        if (null != mAdResponse) return mAdResponse.getAverageUserRating();
        return 0;
    }

    /**
     * Any decode failure is swallowed and returns null.
     */
    public Bitmap getBadge() {
        Bitmap badge = null;
        try {
            badge = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.adbadgedark);
        } catch (Exception e) {

        }
        return badge;
    }

    /**
     * Unlike the other getters, this returns an empty string rather than null when no ad is
     * loaded.
     */
    public String getCallToActionButtonText() {
        String actionButtonText = "";

        if (null != mAdResponse) {
            actionButtonText = mAdResponse.getCTAText();
            actionButtonText = UiUtils.getInstance().removeQuestionMarks(actionButtonText);
        }
        return actionButtonText;
    }

    public String getCategory() {
        if (null != mAdResponse) {
            return mAdResponse.getCategory();
        } else {
            return null;
        }
    }

    public String getDescription() {
        if (null != mAdResponse) return mAdResponse.getDescription();
        else return null;
    }

    public Gender getGender() {
        return mGender;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public String getIconURL() {
        if (null != mAdResponse) return mAdResponse.getIconURL();
        else return null;
    }

    public String getKeyWord() {
        return mKeyWord;
    }

    public Location getLocation() {
        return mLocation;
    }

    public NativeAdListener getNativeAdListener() {
        return mNativeAdListener;
    }

    /**
     * Builds the request from the screen size in dp and the list of seen ad IDs, then adds each
     * optional targeting field only when it is non-null.
     */
    protected RequestBuilder getNativeAdRequest() {
        AdPreferences pref = new AdPreferences(mContext);
        String excludeList = pref.getSeenNativeAdId();
        RequestBuilder builder = new RequestBuilder(mContext, mPublisherId, excludeList);
        builder.setAdSize(PerfUtils.getScreenWidthDP(mContext), PerfUtils.getScreenHeightDP(mContext));
        builder.setSCWH();
        builder.setRequestType("appsfire-v2-android");

        if (mNativeAdType != NATIVEADTYPE_HIMONO) {
            builder.enableVideo();
        }

        if (mKeyWord != null) {
            builder.setKeyWord(mKeyWord);
        }

        if (mLocation != null) {
            builder.setLatitude(mLocation.getLatitude());
            builder.setLongitude(mLocation.getLongitude());
        }

        if (mGender != null) {
            builder.setGender(mGender);
        }

        if (mAge != null) {
            builder.setAge(mAge);
        }

        return builder;
    }

    /**
     * With no response it returns null. A null or "0" price becomes "FREE", and any other value,
     * such as "1.99", passes through unchanged.
     */
    public String getPrice() {
        if (null != mAdResponse) {
            String price = mAdResponse.getPrice();
            if (null != price && !price.equals("0")) return price;
            else return "FREE";
        } else {
            return null;
        }
    }

    public String[] getScreenshotURLs() {
        if (null != mAdResponse) return mAdResponse.getScreenshotURLs();
        else return null;
    }

    public String getTitle() {
        if (null != mAdResponse) return mAdResponse.getTitle();
        else return null;
    }

    /**
     * Replaces the placeholder with the ad type number; with the default type NATIVE it becomes
     * "3".
     */
    public String getUrlClick() {
        if (null != mAdResponse) {
            String data = mAdResponse.getUrlClick();
            return data.replace("{mngadspfid}", Integer.toString(mNativeAdType));
        } else return null;
    }

    public int getUserRatingCount() {
        if (null != mAdResponse) return mAdResponse.getUserRatingCount();
        else return 0;
    }

    public boolean isAdLoaded() {
        return null != mAdResponse;
    }

    /**
     * True when getPrice gives null (no ad loaded) or matches "FREE" in any case; "1.99" yields
     * false.
     */
    public boolean isFree() {
        boolean isFree = false;
        try {
            String price = getPrice();
            isFree = (price == null || price.equalsIgnoreCase("FREE"));
        } catch (Exception e) {
        }
        return isFree;
    }

    @Override
    public void loadAd() {
        fetchAd();
    }

    /**
     * The listener is read when the runnable runs, not when it is posted, so a destroy in between
     * suppresses the callback.
     */
    protected void notifyAdLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mNativeAdListener) {
                    mNativeAdListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    protected void notifyLoadAdFailed(final Exception exception) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mNativeAdListener) {
                    mNativeAdListener.onError(NativeAd.this, exception);
                }
            }
        });
    }

    /**
     * Protected hook run after a successful fetch; it only notifies the listener, and subclasses
     * can override it.
     */
    protected void onMetadataLoaded() {
        notifyAdLoaded();
    }

    /**
     * Unlike registerViewForInteraction, it builds a new tracker whenever a view is given, does
     * not call resumeTracking, and reports the impression at once.
     */
    public void recordImpressionAndViewabilityForCrossPlatform(View clickableView) {
        if (null != clickableView) {
            mImpManager = new ImpressionTracker(clickableView, mAdResponse, getImpRequestedListener());
        }
        doImpressionAction();
    }

    /**
     * The context is switched to the view's context for later view and preference work. The
     * tracker is created only when none exists, so calling again keeps the first tracker.
     */
    public void registerViewForInteraction(final View clickableView) {
        if (null != clickableView) {
            mContext = clickableView.getContext();
        }
        synchronized (this) {
            if (null == mImpManager) {
                mImpManager = new ImpressionTracker(clickableView, mAdResponse, getImpRequestedListener());
                mImpManager.resumeTracking();
            }

            if (null != clickableView) {
                clickableView.setClickable(true);
                clickableView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doClickAction(true);
                    }
                });
            }
        }
    }

    public void setAge(String age) {
        mAge = age;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * The inner layout is attached to the parent at once, and its image and video children are
     * added when the first screenshot finishes loading or fails. Without a response nothing is
     * added.
     */
    public void setMediaContainer(ViewGroup mediaContainer) {
        if (null != mAdResponse) {
            final RelativeLayout mMediaContainer = new RelativeLayout(mContext);
            mMediaContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            if (mAdResponse.getScreenshotURLs() != null && mAdResponse.getScreenshotURLs().length != 0) {
                final String url = mAdResponse.getScreenshotURLs()[0];

                UiUtils.getInstance().loadImage(mContext, url, new UiUtils.LoadCallback() {
                    @Override
                    public void onFailure(Exception exception) {
                        createMediaContainer(mMediaContainer);
                    }

                    @Override
                    public void onSuccess(String path) {
                        // This bitmap is shared with createMediaContainer and the video view, and
                        // destroy recycles it.
                        mScreenShotBitmap = BitmapFactory.decodeFile(path);
                        createMediaContainer(mMediaContainer);
                    }
                });
            } else {
                createMediaContainer(mMediaContainer);
            }
            mediaContainer.addView(mMediaContainer);
        }
    }

    /**
     * The media is set up only if a response is present, but both listeners are attached either
     * way, so OM events flow once playback starts.
     */
    public void setMediaView(NativeMedia mediaView) {
        mNativeMedia = mediaView;
        if (null != mAdResponse) {
            mediaView.setupMedia(mAdResponse);
        }
        mNativeMedia.setMediaListener(getMediaListener());
        mNativeMedia.setMediaInfoListener(getMediaInfoListener());
    }

    public void setNativeAdImpressionListener(NativeAdImpressionListener nativeAdImpressionListener) {
        this.nativeAdImpressionListener = nativeAdImpressionListener;
    }

    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        mNativeAdListener = nativeAdListener;
    }

    public void setNativeAdType(int type) {
        mNativeAdType = type;
    }

    /**
     * mAdContainer becomes the key for every OM signal in this class. The ad counts as video if it
     * is a video ad or has native VAST with a configuration. The session is initialized, created
     * and started, in that order.
     */
    public void setupViewability(View adContainer) {
        if (null != mAdResponse) {
            mAdContainer = adContainer;

            String omScript = "";
            // The OM script stays empty when no container context is available.
            if (adContainer != null && adContainer.getContext() != null) {
                omScript = VastView.readOmScript(adContainer.getContext(), mAdResponse.getOmScript());
            }

            boolean isVideoAd = mAdResponse.isVideoAd() || (mAdResponse.hasNativeVast() && mAdResponse.getVastConfiguration() != null);
            OMHandler.getInstance().initializeWithoutAdResponseFor(mAdContainer, isVideoAd, omScript, mAdResponse.getOMVerificationScriptURL(),
                    mAdResponse.getOMVendorKey(), mAdResponse.getOMVerificationParams(), mAdResponse.getContentUrl(), true);
            OMHandler.getInstance().createSession(mAdContainer);
            OMHandler.getInstance().startSessionFor(mAdContainer);
        }
    }

    /**
     * Writes only the response, which the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeParcelable(mAdResponse, 0);
    }

    /**
     * t and the media duration share units. With a duration of 20000: t of 6000 gives a ratio of
     * 0.3, which reports the first quartile once; 12000 gives 0.6, the midpoint; 16000 gives 0.8,
     * the third quartile. A progress of 0 is ignored.
     */
    private void checkProgress(int t) {
        if (t != 0) {
            float duration = mNativeMedia.getMediaDuration();
            float ratio = t / duration;

            if ((ratio > 0.25 && ratio < 0.50) && mProgressState != PROGRESS_STATE_FIRST_QUARTILE) {
                OMHandler.getInstance().signalVideoFirstQuartileFor(mAdContainer);
                mProgressState = PROGRESS_STATE_FIRST_QUARTILE;
            }

            if ((ratio > 0.50 && ratio < 0.75) && mProgressState != PROGRESS_STATE_MIDPOINT) {
                OMHandler.getInstance().signalVideoMidPointFor(mAdContainer);
                mProgressState = PROGRESS_STATE_MIDPOINT;
            }

            if ((ratio > 0.75) && mProgressState != PROGRESS_STATE_THIRD_QUARTILE) {
                OMHandler.getInstance().signalVideoThirdQuartileFor(mAdContainer);
                mProgressState = PROGRESS_STATE_THIRD_QUARTILE;
            }
        }
    }

    /**
     * On success the response is stored before onMetadataLoaded, so listener code sees isAdLoaded
     * as true.
     */
    private AdRequestTask.TaskListener createTaskLisntener() {
        return new AdRequestTask.TaskListener() {

            @Override
            public void onTaskFailed(Exception exception) {
                notifyLoadAdFailed(exception);
            }

            @Override
            public void onTaskSucceed(RequestAdResponse adResponse) {
                mAdResponse = adResponse;
                onMetadataLoaded();
            }
        };
    }

    /**
     * Cancels any task still running before starting a new one, so only the latest request is
     * tracked.
     */
    private void fetchAd() {
        if (null != mRequestThread) {
            mRequestThread.cancel();
        }

        mRequestThread = new AdRequestTask(getNativeAdRequest(), createTaskLisntener());
        mRequestThread.start();
    }

    /**
     * Skipped after destroy or without a response. The screenshot is added first and the video
     * layer after it, so the video sits above the image. Only the first video URL is used.
     */
    private void createMediaContainer(final ViewGroup mediaContainer) {
        if (null != mAdResponse && !mIsDestroyed) {
            // add image
            if (null != mScreenShotBitmap && !mScreenShotBitmap.isRecycled()) {
                final AdChoiceImageView adChoiceImageView = new AdChoiceImageView(mContext);
                adChoiceImageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                adChoiceImageView.setImageBitmap(mScreenShotBitmap);
                adChoiceImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                mediaContainer.addView(adChoiceImageView);
            }

            if (mAdResponse.isVideoAd()) {
                RelativeLayout adContainer = new RelativeLayout(mContext);
                adContainer.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // The screenshot bitmap is passed along with the autoplay flag; it is null when
                // loading failed.
                View videoView = UiUtils.createVideoView(mContext, mAdResponse.getVideoURLs()[0], mAdResponse.getAutoplay(), mScreenShotBitmap);
                adContainer.addView(videoView);
                mediaContainer.addView(adContainer);
            }
        }
    }

    /**
     * Each tracker gets a fresh listener, and all of them funnel into the once-only
     * doImpressionAction.
     */
    private ImpressionTracker.ImpressionListener getImpRequestedListener() {
        return new ImpressionTracker.ImpressionListener() {

            @Override
            public void onImpressionRequested(View view) {
                doImpressionAction();
            }
        };
    }

    /**
     * Forwards buffering and volume events to OMHandler under mAdContainer, which is null until
     * setupViewability runs.
     */
    private BlurVideoView.VideoInfoListener getMediaInfoListener() {
        return new BlurVideoView.VideoInfoListener() {
            @Override
            public void videoBufferEnd() {
                OMHandler.getInstance().signalVideoBufferEndFor(mAdContainer);
            }

            @Override
            public void videoBufferStart() {
                OMHandler.getInstance().signalVideoBufferStartFor(mAdContainer);
            }

            @Override
            public void volumeChange(float volume) {
                OMHandler.getInstance().signalVideoVolumeChangeFor(mAdContainer, volume);
            }
        };
    }

    /**
     * Maps player callbacks onto OM video events. Progress goes through checkProgress for
     * quartiles, and a click is reported as an accepted invitation.
     */
    private BlurVideoView.VideoListener getMediaListener() {
        return new BlurVideoView.VideoListener() {

            @Override
            public void videoPrepared() {
                OMHandler.getInstance().signalVideoLoadedFor(mAdContainer, mNativeMedia.isAutoPlay());
            }

            @Override
            public void videoPlay(boolean userInitiated) {
                // The start is signalled with the duration and volume, then the player state is
                // reported as normal.
                OMHandler.getInstance().signalVideoStartFor(mAdContainer, mNativeMedia.getDuration(), mNativeMedia.getVolume());
                OMHandler.getInstance().signalPlayerStateChange(mAdContainer, PlayerState.NORMAL);
            }

            @Override
            public void videoProgress(int mediaPlayerProgress) {
                checkProgress(mediaPlayerProgress);
            }

            @Override
            public void videoCompleted() {
                OMHandler.getInstance().signalVideoCompleteFor(mAdContainer);
            }

            @Override
            public void videoError() {

            }

            @Override
            public void videoClicked() {
                OMHandler.getInstance().signalAdUserInteraction(mAdContainer, InteractionType.INVITATION_ACCEPTED);

            }

            @Override
            public void videoPaused() {
                OMHandler.getInstance().signalVideoPauseFor(mAdContainer);
            }

            @Override
            public void videoResumed() {
                OMHandler.getInstance().signalVideoResumeFor(mAdContainer);
            }
        };
    }

    /**
     * Restores only the response written by writeToParcel.
     */
    public NativeAd(Parcel in) {
        mAdResponse = in.readParcelable(RequestAdResponse.class.getClassLoader());
    }

    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<NativeAd> CREATOR = new Parcelable.Creator<NativeAd>() {
        @Override
        public NativeAd createFromParcel(Parcel src) {
            return new NativeAd(src);
        }

        @Override
        public NativeAd[] newArray(int size) {
            return new NativeAd[size];
        }
    };
}
