/*
 * Passes one ad network's events to the listener for the requested ad type and allows a single
 * load outcome per request. A request starts out waiting. The wait ends on the first load or fail
 * callback, on the scheduled timeout runnable, or on onTimeOut from PlacementTimeoutController,
 * and every later outcome is dropped. When a result or releaseMemory ends the wait, the handler
 * timer is cancelled and mHandler and mRunnable are cleared. The timeout is the "timeout"
 * parameter in seconds plus 750 ms, and it fires only after scheduleTimer is called. Display,
 * click, close and reward events bypass the wait check.
 */
package com.zalnelia.bluestack;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zalnelia.bluestack.internal.PlacementTimeoutController;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.util.AdsType;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class AdsAdapter extends AdProvider implements PlacementTimeoutController.TimeoutListener{

    /**
     * Set by interstitialConsumed and read by isInterstitialConsumed; nothing in this class resets
     * it to false.
     */
    private boolean mInterstitialConsumed;

    protected int mPreferredHeightDP;

    /**
     * Runs the timeout task. It is set to null by cancelTimeOut, which makes scheduleTimer a
     * no-op, so the timer cannot be restarted once a result has been delivered.
     */
    protected Handler mHandler;
    private Runnable mRunnable;

    /**
     * Stays true until the first result, timeout or release. It is the guard that lets each
     * request's outcome reach the listener at most once.
     */
    private boolean mIsWaiting = true;

    private int mAdChoicePosition;

    public AdsAdapter(HashMap<String, String> hashMap,
               Context context, Handler handler, int t) {
        super(context);
        // Replaces the default TAG with the concrete subclass name; the Context-only constructor
        // keeps the default.
        TAG = getClass().getSimpleName();
        mParameters = hashMap;
        mHandler = handler;

        String res = mParameters.get("timeout");
        mTimeOut = t;
        mTimeOut = initTimeOutValue(res, mTimeOut);

        // Only prepares mRunnable; the timer starts when scheduleTimer is called.
        initTimeOut();
    }

    /**
     * Leaves mHandler, mRunnable and mParameters unset, and mTimeOut as the superclass leaves it;
     * scheduleTimer does nothing while mHandler is null.
     */
    public AdsAdapter(Context context) {
        super(context);
    }




    /**
     * Converts seconds to milliseconds and adds 750 ms, so "5" gives 5750. A null, non-numeric,
     * "0" or negative value falls back to defaultTimeOut with no unit conversion, so t = 3000
     * gives 3750.
     */
    private int initTimeOutValue(String res, int defaultTimeOut) {
        int timeout = -1;
        try {
            timeout = 1000*Integer.parseInt(res);
        } catch (NumberFormatException ex) {
        }
        if (timeout > 0) {
            timeout += 750; // add 0.75s of loading time
            return timeout;
        } else  {
            timeout = defaultTimeOut;
            timeout += 750;
        }
        return timeout;
    }

    /**
     * Ends the wait on the first call: it returns false once and cancels the timer, so that result
     * is delivered. It returns true for every later call, and also after a timeout or release.
     */
    private boolean shouldIgnoreCallback() {
        if (!mIsWaiting) {
            return true;
        }
        mIsWaiting = false;
        cancelTimeOut();
        return false;
    }


    @Override
    public void releaseMemory() {
        // Clearing the wait before cancelling drops any result or timeout that arrives during or
        // after release.
        mIsWaiting = false;
        cancelTimeOut();
        super.releaseMemory();
    }

    /**
     * start request timer
     */
    public void scheduleTimer(int timeOut) {
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, timeOut);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    protected void setDebugMode(boolean enable) {

    }

    /**
     * Creates the task that reports a timeout to the listener of the current ad type.
     */
    private void initTimeOut() {
        // Goes through initTimeOutTask, so if the timer fires after a result, it finds mIsWaiting
        // false and does nothing.
        mRunnable = () -> {
            initTimeOutTask();
        };
    }
    /**
     * Shares initTimeOutTask with the handler timer, so whichever fires first reports the timeout
     * and the other is ignored.
     */
    @Override
    public void onTimeOut() {
        initTimeOutTask();
    }

    /**
     * Acts only while mHandler is set. removeCallbacksAndMessages(null) clears every pending
     * callback and message on this handler, and both references are then dropped, so later
     * scheduleTimer calls post nothing.
     */
    private void cancelTimeOut() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            mRunnable = null;
        }
    }
    /**
     * Unlike shouldIgnoreCallback, it does not cancel the handler; a runnable that is still
     * pending later finds mIsWaiting false and returns.
     */
    private void initTimeOutTask() {
        if (!mIsWaiting) {
            return;
        }
        mIsWaiting = false;
        initTimeOutTaskFailType();
    }
    /**
     * Picks the listener from mAdsType, so setRequestType must be called before a timeout can
     * fire, because a switch on a null enum throws NullPointerException. With the default branch,
     * the wait ends with no callback.
     */
    private void initTimeOutTaskFailType() {
        switch (mAdsType) {
            case AdsTypeBanner:
                if (mBannerListener != null) {
                    mBannerListener.bannerDidFail(new TimeoutException());
                }
                break;
            case AdsTypeThumbnail:
                if (mThumbnailListener != null) {
                    mThumbnailListener.thumbnailDidFail(new TimeoutException());
                }
                break;
            case AdsTypeInterstitial:
                if (mInterstitialListener != null) {
                    mInterstitialListener.interstitialDidFail(new TimeoutException());
                }
                break;
            case AdsTypeInfeed:
                if (mInfeedListener != null) {
                    mInfeedListener.infeedDidFail(new TimeoutException());
                }
                break;
            case AdsTypeNative:
                if (mNativeListener != null) {
                    mNativeListener.nativeObjectDidFail(new TimeoutException());
                }
                break;
            case AdsTypeVideo:
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoError(new TimeoutException());
                }
                break;
            default:
                break;
        }
    }

    protected void bannerDidFail(Exception ex) {
        if (!shouldIgnoreCallback()) {
            if (mBannerListener != null) {
                mBannerListener.bannerDidFail(ex);
            }
        }
    }

    /**
     * Gated like the other load results; when a listener is set, bannerView must be non-null
     * because getParent is called on it.
     */
    protected void bannerDidLoad(View bannerView, int height) {
        if (!shouldIgnoreCallback()) {
            if (mBannerListener != null) {
                // A view that already has a parent is not delivered; the result is still
                // consumed and the listener is told the load failed.
                if (bannerView.getParent() == null) {
                    mBannerListener.bannerDidLoad(bannerView, height);
                } else {
                    mBannerListener.bannerDidFail(new IllegalStateException("Banner view already has a parent"));
                }
            }
        }
    }

    /**
     * Display and close events skip shouldIgnoreCallback, so they reach the listener even after
     * the wait has ended.
     */
    protected void thumbnailDidDisplayed() {
        if (mThumbnailListener != null) {
            mThumbnailListener.thumbnailDidDisplayed();
        }
    }

    protected void thumbnailDidClosed() {
        if (mThumbnailListener != null) {
            mThumbnailListener.thumbnailDidClosed();
        }
    }

    protected void thumbnailDidFail(Exception ex) {
        if (!shouldIgnoreCallback()) {
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidFail(ex);
            }
        }
    }

    protected void thumbnailDidLoad() {
        if (!shouldIgnoreCallback()) {
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidLoad();
            }
        }
    }

    /**
     * Only records the flag; no listener is notified.
     */
    protected void interstitialConsumed() {
        mInterstitialConsumed = true;
    }

    /**
     * Not gated by the wait, like the other post-load interstitial events.
     */
    protected void interstitialDisappear() {
        if (mInterstitialListener != null) {
            mInterstitialListener.interstitialDisappear();
        }
    }

    protected void interstitialDidShown() {
        if (mInterstitialListener != null) {
            mInterstitialListener.interstitialDidShown();
        }
    }

    protected void interstitialDidFail(Exception ex) {
        if (!shouldIgnoreCallback()) {
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDidFail(ex);
            }
        }
    }

    protected void interstitialDidLoad() {
        if (!shouldIgnoreCallback()) {
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDidLoad();
            }
        }
    }

    protected boolean isInterstitialConsumed() {
        return mInterstitialConsumed;
    }

    protected void infeedDidFail(Exception ex) {
        if (!shouldIgnoreCallback()) {
            if (mInfeedListener != null) {
                mInfeedListener.infeedDidFail(ex);
            }
        }
    }

    protected void infeedDidLoad(View infeedAdsItem, int height) {
        if (!shouldIgnoreCallback()) {
            if (mInfeedListener != null) {
                mInfeedListener.infeedDidLoad(infeedAdsItem, height);
            }
        }
    }

    protected void nativeObjectDidLoad(NativeObject nativeObject) {
        if (!shouldIgnoreCallback()) {
            if (mNativeListener != null) {
                mNativeListener.nativeObjectDidLoad(nativeObject);
            }
        }
    }

    protected void nativeObjectDidFail(Exception ex) {
        if (!shouldIgnoreCallback()) {
            if (mNativeListener != null) {
                mNativeListener.nativeObjectDidFail(ex);
            }
        }
    }

    protected void rewardedVideoLoaded() {
        if (!shouldIgnoreCallback()) {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onRewardedVideoLoaded();
            }
        }
    }

    protected void rewardedVideoError(Exception ex) {
        if (!shouldIgnoreCallback()) {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onRewardedVideoError(ex);
            }
        }
    }

    /**
     * Appear, click, reward and close events are not gated by the wait and go straight to
     * mRewardedVideoListener.
     */
    protected void rewardedVideoAppeared() {
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoAppeared();
        }
    }
    protected void rewardedVideoClicked() {
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoClicked();
        }
    }
    protected void rewardedVideoEarned(VideoReward reward) {
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onUserRewardEarned(reward);
        }
    }
    protected void rewardedVideoClosed() {
        if (mRewardedVideoListener != null) {
            mRewardedVideoListener.onRewardedVideoClosed();
        }
    }

    /**
     * Clicks go to the inherited mClickListener, whatever the ad type or wait state.
     */
    protected void onAdClicked() {
        if (mClickListener != null) {
            mClickListener.onAdClicked();
        }
    }

    /**
     * Request parameters; the four-argument constructor reads "timeout" from them.
     */
    protected HashMap<String, String> mParameters;
    protected String TAG = AdsAdapter.class.getSimpleName();
    /**
     * Picks which listener initTimeOutTaskFailType notifies, so it must be set before a timeout
     * can fire.
     */
    public void setRequestType(AdsType type) {
        mAdsType = type;
    }

    protected AdsType mAdsType;

    /**
     * Stored and returned by getAdChoicePosition; nothing else in this class reads it.
     */
    public void setAdChoicePosition(int adChoicePosition) {
        this.mAdChoicePosition = adChoicePosition;
    }

    public int getAdChoicePosition() {
        return mAdChoicePosition;
    }

    /**
     * In milliseconds, already including the 750 ms padding, which suits scheduleTimer.
     */
    protected int getTimeOut() {
        return mTimeOut;
    }

    /**
     * Stored and returned as given; nothing else in this class reads it.
     */
    private String schain;
    public void setSchain(String schain) {
        this.schain = schain;
    }

    public String getSchain() {
        return schain;
    }

}
