/*
 * A container view that shows a banner or infeed ad and replaces it periodically. A Handler posts
 * a task that checks screen state and visibility and then asks an AdsFactory for a new ad: a
 * banner when built with a BannerListener, an infeed otherwise. A successful load swaps the new
 * view in, releases the older ad and factory, and schedules the next refresh. A failure only
 * reschedules. Refreshing depends on setRefreshStatus(true), and detaching or destroy cancels the
 * pending task and releases factories.
 */
package com.zalnelia.bluestack;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.listener.BannerListener;
import com.zalnelia.bluestack.listener.ClickListener;
import com.zalnelia.bluestack.listener.InfeedListener;
import com.zalnelia.bluestack.listener.RefreshListener;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;

public class RefreshableBannerView extends RelativeLayout implements BannerListener, InfeedListener {

    private RefreshListener refreshListener;
    private Context context;
    private BannerListener bannerListener;
    private View adView;
    private Handler handler;
    private String placementId;
    private Preference preference;
    private Frame frame;
    private ClickListener clickListener;
    private AdsFactory currentFactory;
    /**
     * The factory behind the ad on screen. It is kept until the next successful swap and is then
     * released.
     */
    private AdsFactory previousFactory;
    /**
     * Example: 30 seconds gives 30000 ms. A zero or negative interval disables all scheduling.
     */
    private int refreshIntervalMs;
    private AdProvider baseAd;
    private Runnable refreshTask;
    /**
     * Set only by the constructor that takes a BannerListener; otherwise ads are loaded as infeed.
     */
    private boolean bannerMode;
    /**
     * False by default, so no ad is loaded until setRefreshStatus(true) is called.
     */
    private boolean refreshActive;

    public RefreshableBannerView(Context context, Frame frame, Preference preference,
            String placementId, int refreshIntervalSeconds, AdProvider baseAd, View adView,
            BannerListener b) {
        this(context, frame, preference, placementId, refreshIntervalSeconds, baseAd,
             adView);
        bannerListener = b;
        bannerMode = true;
    }

    public RefreshableBannerView(Context context, Frame frame, Preference preference,
            String placementId, int refreshIntervalSeconds, AdProvider baseAd, View adView) {
        super(context);
        this.adView = adView;
        this.frame = frame;
        this.context = context;
        this.placementId = placementId;
        this.refreshIntervalMs = (refreshIntervalSeconds * 1000);
        this.preference = preference;
        this.baseAd = baseAd;

        this.handler = new Handler();

        // A single Runnable instance, so removeCallbacks(refreshTask) cancels exactly what
        // postDelayed queued.
        refreshTask = () -> loadAdIfVisible();
    }

    private void notifyRefreshSucceeded() {
        if (refreshListener != null && refreshActive) {
            refreshListener.onRefreshSucceed();
        }
    }

    /**
     * The initial baseAd is released on the first swap only. The older factory is released, and
     * the factory that just loaded becomes previousFactory, so the ad now shown keeps its factory.
     */
    private void swapAdView(View adView) {
        removeAllViews();
        this.adView = adView;
        addView(adView);

        if (baseAd != null) {
            baseAd.releaseMemory();
            baseAd = null;
        }
        if (previousFactory != null) {
            previousFactory.releaseMemory();
        }
        previousFactory = currentFactory;
        currentFactory = null;

        scheduleRefresh();
    }

    private void notifyRefreshFailed(Exception error) {
        if (refreshListener != null && refreshActive) {
            refreshListener.onRefreshFailed(error);
        }
    }

    private void loadAdIfVisible() {
        // Returns without rescheduling, so the refresh chain stops until setRefreshStatus(true) or
        // reattachment posts the task again.
        if (placementId == null || !refreshActive) {
            return;
        }
        // Example of the area test: for a 320x50 px view, 320*50*6/10 = 9600, so a visible 320x30
        // rect qualifies but 320x29 does not. When the test fails, the attempt is retried after
        // the interval.
        Rect rect = new Rect();
        // refresh only when at least 30x30 px and 60% of the view are visible
        if (SDKUtils.isScreenOn(getContext()) && isShown() &&
                getGlobalVisibleRect(rect) && rect.width() >= 30 && rect.height() >= 30 &&
                rect.width() * rect.height() >= getWidth() * getHeight() * 6 / 10) {
            // A factory left from an attempt that has not yet swapped in is reused rather than
            // replaced.
            if (currentFactory == null) {
                currentFactory = new AdsFactory(context);
            }
            currentFactory.setPlacementId(placementId);
            currentFactory.setRefreshable(false);
            currentFactory.setClickListener(clickListener);
            if (bannerMode) {
                currentFactory.setBannerListener(this);
                // When createBanner returns false, the next attempt is scheduled here.
                if (!currentFactory.createBanner(frame, preference)) {
                    scheduleRefresh();
                }
            } else {
                currentFactory.setInfeedListener(this);
                // Infeed loading needs an InfeedFrame, so a plain Frame is replaced once by one
                // that keeps only the width.
                if (!(this.frame instanceof InfeedFrame)) {
                    this.frame = new InfeedFrame(this.frame.getWidth());
                }
                if (!currentFactory.createInfeed((InfeedFrame) frame, preference)) {
                    this.scheduleRefresh();
                }
            }
        } else {
            scheduleRefresh();
        }
    }

    /**
     * Removing before posting keeps at most one pending task, so repeated calls restart the delay
     * instead of stacking refreshes.
     */
    private void scheduleRefresh() {
        if (handler != null && refreshIntervalMs > 0) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, refreshIntervalMs);
        }
    }

    @Override
    public void addView(View child) {
        // A null child is ignored, so a null ad from a load callback leaves the container empty.
        if (child == null) {
            return;
        }

        super.addView(child);
    }

    @Override
    public void bannerDidFail(Exception error) {
        scheduleRefresh();
        notifyRefreshFailed(error);
    }

    @Override
    public void bannerDidLoad(View view, int height) {
        // The height arrives in dp. If the container's pixel height differs, the listener gets the
        // new size, with the current width converted to dp. The layout params must exist, which
        // holds once the view is added to a parent.
        if (getHeight() != (int) SDKUtils.convertDpToPixel(height, context)) {
            if (bannerListener != null) {
                float densityDpi = SDKUtils.convertPixelsToDp(this.getWidth(), context);

                Frame frame = new Frame((int) densityDpi, height);
                bannerListener.bannerResize(frame);
            }
        }
        getLayoutParams().height = (int) SDKUtils.convertDpToPixel(height, context);
        requestLayout();
        swapAdView(view);
        notifyRefreshSucceeded();
    }

    @Override
    public void bannerResize(Frame frame) {
        if (bannerListener != null) {
            bannerListener.bannerResize(frame);
        }
    }

    /**
     * The handler is set to null, so every later scheduleRefresh does nothing and this view cannot
     * refresh again.
     */
    public void destroy() {
        removeAllViews();
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler = null;
        }

        if (currentFactory != null) {
            currentFactory.releaseMemory();
            currentFactory = null;
        }
        if (previousFactory != null) {
            previousFactory.releaseMemory();
            previousFactory = null;
        }
    }

    @Override
    public void infeedDidFail(Exception error) {
        scheduleRefresh();
        notifyRefreshFailed(error);
    }

    @Override
    public void infeedDidLoad(View view, int height) {
        // Unlike a banner, an infeed load does not resize the container.
        swapAdView(view);
        notifyRefreshSucceeded();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor never adds the initial ad view, so it is attached here, and again after
        // any removal.
        if (adView != null && adView.getParent() == null) {
            addView(adView);
        }
        scheduleRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        // Only the factory with a pending load is released; previousFactory still backs the ad on
        // screen.
        if (currentFactory != null) {
            currentFactory.releaseMemory();
            currentFactory = null;
        }

        super.onDetachedFromWindow();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Enabling refresh schedules the first load after a full interval, not at once.
     */
    public void setRefreshStatus(boolean status) {
        refreshActive = status;
        if (refreshActive) {
            scheduleRefresh();
        } else if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }
}
