/*
 * Banner view that fetches an ad response through an AdRequestTask, shows it in a
 * BannerContentView child, and fetches again on a timer while its window is visible. Results come
 * back through a TaskListener, replace mAdResponse and post new content to the main thread. If the
 * view is visible, a one-shot Timer is then armed for the response's refresh delay, and its task
 * calls fetchAd(true). Window visibility and screen-off/user-present broadcasts pause and resume
 * that timer, publisher callbacks are posted through a main-looper Handler, and destroy stops the
 * request and timer and drops the listener and response.
 */
package com.zalnelia.bluestack.sdk.perf.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.base.BaseAdView2;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.request.AdRequestTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.AdSize;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionTracker;

import java.util.Timer;
import java.util.TimerTask;

public class AdView extends BaseAdView2 implements Ad {

    /**
     * Publisher callback. It is read inside posted runnables, so a listener cleared by destroy
     * before they run is skipped.
     */
    private AdListener mAdListener;
    private BannerContentView mBannerView;
    /**
     * Latest response. It is null before the first load and after destroy, and the posted
     * runnables check for that before using it.
     */
    private RequestAdResponse mAdResponse;
    private Handler mHandler;
    private Timer mRefreshTimer;
    private boolean mIsVisible;
    private ImpressionWebView mImpressionWebView;
    private Context mContext;
    private AdSize mAdSize;

    public AdView(Context context, String publisherId, AdSize adSize) {
        super(context, publisherId, adSize);
        this.mContext = context;
        this.mAdSize = adSize;
        this.mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Bridges the content view's callbacks to the publisher listener; clicks also fire the
     * response's click trackers.
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void notfiyAdCompleted(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClicked();
                if (mAdResponse != null) {
                    mAdResponse.callClickTrackers();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onError(Ad ad, Exception exception) {
                notifyLoadAdFailed(exception);
            }

            @Override
            public void onAdShownVpaid() {

            }
        };
    }

    /**
     * Once viewability is ready, it fires the impression URL and schedules the viewability report.
     * It then loads extra impressions in a fresh ImpressionWebView on the main thread and saves
     * the ad id as the last seen banner, so the next request carries it.
     */
    private AdContainerView.ViewabilityListener createImpressionListener() {
        return new AdContainerView.ViewabilityListener() {
            @Override
            public void onManagerReady(final ImpressionTracker impressionTracker) {
                mAdResponse.callAdImpressionUrl();
                if (impressionTracker != null)
                    impressionTracker.scheduleReport(mAdResponse.getMaxViewabilityTime());
                // The current response is captured, so the posted task loads impressions for this
                // ad even if mAdResponse has been replaced by then. The null check only stops it
                // after destroy.
                final RequestAdResponse adResponse = mAdResponse;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdResponse == null)
                            return;
                        if (mImpressionWebView != null)
                            mImpressionWebView.destroy();
                        mImpressionWebView = new ImpressionWebView(mContext);
                        mImpressionWebView.loadImpressions(adResponse);
                    }
                });
                AdPreferences adPreferences = new AdPreferences(getContext());
                adPreferences.addSeenBannerAdId(mAdResponse.getAdId());
            }
        };
    }

    /**
     * isRefresh marks timer-driven fetches. A failed refresh is not reported to the publisher, but
     * a visible view still rearms the timer using the previous response's refresh delay.
     */
    private AdRequestTask.TaskListener createTaskLisntener(final boolean isRefresh) {
        return new AdRequestTask.TaskListener() {

            @Override
            public void onTaskFailed(Exception exception) {
                if (!isRefresh)
                    notifyLoadAdFailed(exception);
                if (AdView.this.mIsVisible) {
                    resumeRefresh();
                    return;
                }
            }

            @Override
            public void onTaskSucceed(RequestAdResponse adResponse) {
                onAdResponseReceived(adResponse, isRefresh);
            }
        };
    }

    /**
     * Keeps one request in flight: any earlier task is cancelled before a new one starts.
     */
    private void fetchAd(boolean isRefresh) {
        if (mRequestThread != null)
            mRequestThread.cancel();
        mRequestThread = new AdRequestTask(getBannerRequest(), createTaskLisntener(isRefresh));
        mRequestThread.start();
    }

    /**
     * A preferred height of 0 maps to -1, which is MATCH_PARENT; any other value is treated as dp
     * and converted to pixels.
     */
    private int getBannerHeight() {
        int height = mAdResponse.getPreferredHeight();
        if (height == 0) {
            height = -1;
        } else {
            height = (int) PerfUtils.convertDpToPixel(height, getContext());
        }
        return height;
    }

    /**
     * Builds the request from the publisher id, the last seen banner ad id and whichever targeting
     * fields are set; null fields are skipped.
     */
    private RequestBuilder getBannerRequest() {
        RequestBuilder requestBuilder;
        AdPreferences adPreferences = new AdPreferences(getContext());
        String seenBannerAdId = adPreferences.getSeenBannerAdId();
        requestBuilder = new RequestBuilder(getContext(), this.mPublisherId, seenBannerAdId);
        if (mLocation != null) {
            requestBuilder.setLatitude(mLocation.getLatitude());
            requestBuilder.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null)
            requestBuilder.setGender(mGender);
        if (mAge != null)
            requestBuilder.setAge(mAge);
        if (mZip != null)
            requestBuilder.setZip(mZip);
        if (mAdSize != null)
            requestBuilder.setAdSize(mAdSize.getWidth(), mAdSize.getHeight());
        if (mKeyWords != null)
            requestBuilder.setKeyWord(mKeyWords);
        // Video and VAST are requested only for slots at least 267 wide and 150 high. For example,
        // 300x250 qualifies but 320x50 does not.
        if (mAdSize != null && mAdSize.getWidth() >= 267 && mAdSize.getHeight() >= 150) {
            requestBuilder.enableVast();
            requestBuilder.enableVideo();
        }
        requestBuilder.setSCWH();
        return requestBuilder;
    }

    /**
     * Same mapping as the height: 0 becomes -1, and any other value is converted from dp.
     */
    private int getBannerWidth() {
        int width = mAdResponse.getPreferredWidth();
        if (width == 0) {
            width = -1;
        } else {
            width = (int) PerfUtils.convertDpToPixel(width, getContext());
        }
        return width;
    }

    /**
     * Posted to the main looper, so the publisher callback runs on the UI thread whichever thread
     * reported the click.
     */
    private void notifyAdClicked() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onAdClicked(AdView.this);
            }
        });
    }

    private void notifyAdLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onAdLoaded(AdView.this);
            }
        });
    }

    private void notifyLoadAdFailed(final Exception exception) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onError(AdView.this, exception);
            }
        });
    }

    /**
     * Refresh resumes only when the view is visible; an invisible view waits for
     * onWindowVisibilityChanged to restart the timer.
     */
    private void onAdResponseReceived(RequestAdResponse adResponse, boolean isRefresh) {
        mAdResponse = adResponse;
        showContent(isRefresh);
        if (this.mIsVisible) {
            resumeRefresh();
            return;
        }
    }

    private void pauseRefresh() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * Screen off pauses the timer while the view is visible, and user-present (unlock) restarts it
     * only when visible, so refresh stops while the screen is locked.
     */
    private void registerScreenStateBroadcastReceiver() {
        this.mScreenStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    if (mIsVisible)
                        pauseRefresh();
                } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction()) && AdView.this.mIsVisible) {
                    resumeRefresh();
                    return;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        getContext().registerReceiver(this.mScreenStateReceiver, intentFilter);
    }

    /**
     * Cancels any pending timer before arming a new one, so repeated resumes never stack timers.
     */
    private void resumeRefresh() {
        if (this.mRefreshTimer != null) {
            this.mRefreshTimer.cancel();
            this.mRefreshTimer = null;
        }
        startRefresh();
    }

    /**
     * Runs on the main thread. The previous content view is released before the new one is built,
     * and isRefresh becomes the content view's flag that suppresses load and error callbacks.
     */
    private void showContent(final boolean isRefresh) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdResponse != null) {
                    if (mBannerView != null)
                        mBannerView.release();
                    mBannerView = new BannerContentView(getContext(), mAdResponse, createAdListener(), isRefresh, createImpressionListener());
                    mBannerView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    updateBannerSize();
                    addView(mBannerView);
                }
            }
        });
    }

    /**
     * The refresh value goes straight to Timer.schedule as milliseconds, and zero or a negative
     * value disables refresh. Each arm creates a new Timer, whose thread runs the task rather than
     * the UI thread.
     */
    private void startRefresh() {
        if (this.mAdResponse != null && this.mAdResponse.getRefresh() > 0) {
            int refresh = this.mAdResponse.getRefresh();
            RefreshTask refreshTask = new RefreshTask(this);
            this.mRefreshTimer = new Timer();
            this.mRefreshTimer.schedule(refreshTask, refresh);
        }
    }

    /**
     * Applies the response's preferred size to this view, creating layout params if it has none
     * yet.
     */
    private void updateBannerSize() {
        ViewGroup.LayoutParams layoutParams;
        int width = getBannerWidth();
        int height = getBannerHeight();
        layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Unregistering a receiver that was never registered throws, so that exception is swallowed.
     */
    private void unregisterScreenStateBroadcastReceiver() {
        try {
            getContext().unregisterReceiver(this.mScreenStateReceiver);
        } catch (Exception e) {
            // receiver was not registered
        }

    }

    /**
     * Stops the content view, request task and timer, then detaches from the parent. Nulling the
     * listener and response last turns any still-queued posted runnables into no-ops.
     */
    @Override
    public void destroy() {
        if (this.mBannerView != null) {
            this.mBannerView.release();
            this.mBannerView = null;
        }
        if (mRequestThread != null)
            mRequestThread.cancel();
        pauseRefresh();
        if ((getParent() != null) && (getParent() instanceof ViewGroup))
            ((ViewGroup) getParent()).removeView(this);
        if (mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }
        this.mAdListener = null;
        this.mAdResponse = null;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public RequestAdResponse getAdResponse() {
        return mAdResponse;
    }

    /**
     * Throws NullPointerException if called before a response arrives or after destroy.
     */
    public int getPreferredHeight() {
        return mAdResponse.getPreferredHeight();
    }

    @Override
    public void loadAd() {
        fetchAd(false);
    }

    /**
     * Shows a response obtained elsewhere as a first load, so its callbacks are not suppressed.
     */
    public void loadAdFromResponse(RequestAdResponse adResponse) {
        onAdResponseReceived(adResponse, false);
    }

    /**
     * The screen-state receiver lives only while the view is attached: it is registered here and
     * unregistered on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerScreenStateBroadcastReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterScreenStateBroadcastReceiver();
        super.onDetachedFromWindow();
    }

    /**
     * VISIBLE restarts the refresh countdown from the full delay; any other visibility cancels it.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            mIsVisible = true;
            resumeRefresh();
            return;
        }
        mIsVisible = false;
        pauseRefresh();
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Runs on the Timer's thread and starts a refresh fetch; the next timer is armed only when
     * that fetch succeeds or fails.
     */
    private class RefreshTask extends TimerTask {

        private final AdView adView;

        RefreshTask(AdView adView) {
            this.adView = adView;
        }

        @Override
        public void run() {
            adView.fetchAd(true);
            return;
        }
    }
}
