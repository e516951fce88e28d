/*
 * Shows a thumbnail ad: it requests an ad on a background task, builds a ThumbnailContentView from
 * the response on the main thread, and can float itself in a corner of an activity's content view.
 * When a request finishes, resumeIfVisible is posted. It restarts a one-shot Timer whose
 * RefreshTask requests again with refresh set. Errors from refresh requests are withheld from the
 * listener. Window visibility and screen broadcasts pause and resume the timer. Listener callbacks
 * are posted through a main-looper Handler. destroy stops the timer, then releases the content,
 * then clears the response and listener.
 */
package com.zalnelia.bluestack.sdk.perf.thumbnail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.base.BaseAdView2;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.request.AdRequestTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionTracker;

import java.util.Timer;
import java.util.TimerTask;

public class ThumbnailAdView extends BaseAdView2 implements Ad {

    /**
     * Bound to the context's main looper; callbacks, content rebuilds and refresh restarts are
     * posted here because they can be triggered from the request task's thread or the Timer
     * thread.
     */
    private final Handler handler;
    /**
     * Mirrors the last window visibility; resumeIfVisible and the screen-state receiver read it so
     * refresh only restarts while the window is visible.
     */
    private boolean visible;
    /**
     * Non-null only while a refresh is pending; pauseRefresh and resumeRefresh cancel and null it,
     * so this instance keeps at most one scheduled RefreshTask.
     */
    private Timer refreshTimer;
    private AdListener adListener;
    /**
     * Latest successful response, written from the request callback; content building, impression
     * reporting, click tracking and refresh scheduling all read it, and clearState drops it.
     */
    private RequestAdResponse response;
    private ImpressionWebView impressionTracker;
    private Context context;
    private int position;
    private ThumbnailContentView contentView;
    /**
     * Static, so it holds the corner wrapper from the most recent attachToActivity of any
     * instance, and detachFromActivity removes whichever wrapper it points to.
     */
    private static RelativeLayout container;
    private int width;
    private int height;
    private int rightMargin;
    private int bottomMargin;

    /**
     * Position and margins are kept for corner placement and for the content view; the width and
     * height passed here go only to the superclass, while the width and height fields are set only
     * by loadAdWithSize and stay 0 otherwise.
     */
    public ThumbnailAdView(Context context, String id, int width, int height, int position,
                           int rightMargin, int bottomMargin) {
        super(context, id, height, width);
        this.context = context;
        this.bottomMargin = bottomMargin;
        this.rightMargin = rightMargin;
        this.position = position;
        handler = new Handler(context.getMainLooper());
    }

    private void releaseContent() {
        if (contentView != null) {
            contentView.release();
            contentView = null;
        }

        if (impressionTracker != null) {
            impressionTracker.destroy();
            impressionTracker = null;
        }

        if (this.getParent() != null) {
            if (this.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
        }
    }

    private void dispatchAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked(this);
        }
    }

    private void dispatchAdLoaded() {
        if (this.adListener != null) {
            this.adListener.onAdLoaded(this);
        }
    }

    /**
     * Posted after every request, successful or not; a hidden ad therefore schedules no further
     * refresh until visibility returns.
     */
    private void resumeIfVisible() {
        if (visible) {
            resumeRefresh();
        }
    }

    /**
     * Adapter handed to each content view: clicks, loads and errors are reposted to the outer
     * listener on the main thread with this view as the Ad, while shown, VPAID-shown and completed
     * events are dropped.
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                forwardAdClicked();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                forwardAdLoaded();
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdShownVpaid() {

            }

            @Override
            public void notfiyAdCompleted(Ad ad) {

            }

            @Override
            public void onError(Ad ad, Exception e) {
                forwardLoadFailed(e);
            }
        };
    }

    /**
     * When the viewability manager is ready, this listener fires the response's impression URL,
     * schedules a report after getMaxViewabilityTime, and loads the impression trackers into a
     * fresh ImpressionWebView. It also records the ad id as seen.
     */
    private AdContainerView.ViewabilityListener createImpressionListener() {
        return new AdContainerView.ViewabilityListener() {

            // Runs on the main thread because it creates a WebView; any previous tracker is
            // destroyed first so only one stays alive.
            private void bindTracking() {
                if (response == null) {
                    return;
                }
                if (impressionTracker != null) {
                    impressionTracker.destroy();
                }
                impressionTracker = new ImpressionWebView(context);
                impressionTracker.loadImpressions(response);
            }

            @Override
            public void onManagerReady(ImpressionTracker impressionTracker) {
                if (response != null) {
                    response.callAdImpressionUrl();

                    // The parameter shadows the impressionTracker field, so this check is on the
                    // manager passed in, not on the WebView.
                    if (impressionTracker != null) {
                        int reportSeconds = response.getMaxViewabilityTime();
                        impressionTracker.scheduleReport(reportSeconds);
                    }
                }

                handler.post(this::bindTracking);

                if (response != null) {
                    // getTaskRequest reads these ids back and sends them as the seen-ads value of
                    // the next request.
                    new AdPreferences(getContext()).addSeenThumbnailAdId(response.getAdId());
                }
            }
        };
    }

    /**
     * refresh is true only for timer-driven requests, so the listener hears failures of explicit
     * loads only; both outcomes still reach onRequestFinished, which keeps the refresh chain
     * going.
     */
    private AdRequestTask.TaskListener createTaskLisntener(boolean refresh) {
        return new AdRequestTask.TaskListener() {
            @Override
            public void onTaskFailed(Exception e) {
                if (!refresh) {
                    forwardLoadFailed(e);
                }
                onRequestFinished();
            }

            @Override
            public void onTaskSucceed(RequestAdResponse requestAdResponse) {
                response = requestAdResponse;
                forwardShowContent(refresh);
                onRequestFinished();
            }
        };
    }

    /**
     * Cancels any in-flight request before starting another, so mRequestThread tracks only the
     * newest task.
     */
    private void fetchAd(boolean refresh) {
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        mRequestThread = new AdRequestTask(getTaskRequest(), createTaskLisntener(refresh));
        mRequestThread.start();
    }

    /**
     * Adds location, gender, age, zip and keywords only when set; VAST and video are enabled on
     * every request.
     */
    private RequestBuilder getTaskRequest() {
        String seenAds = new AdPreferences(getContext()).getSeenThumbnailAdId();
        RequestBuilder builder = new RequestBuilder(getContext(), mPublisherId, seenAds);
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
        if (mZip != null) {
            builder.setZip(mZip);
        }
        if (mKeyWords != null) {
            builder.setKeyWord(mKeyWords);
        }
        builder.enableVast();
        builder.enableVideo();
        builder.setSCWH();

        return builder;
    }

    /**
     * The listener is notified on the main thread, while click trackers fire right away on the
     * calling thread when a response exists.
     */
    private void notifyAdClicked() {
        handler.post(this::dispatchAdClicked);
        if (response != null) {
            response.callClickTrackers();
        }
    }

    private void notifyAdLoaded() {
        handler.post(this::dispatchAdLoaded);
    }

    private void notifyLoadAdFailed(final Exception e) {
        handler.post(() -> dispatchAdError(e));
    }

    private void forwardAdClicked() {
        notifyAdClicked();
    }

    private void forwardAdLoaded() {
        notifyAdLoaded();
    }

    private void forwardLoadFailed(final Exception e) {
        notifyLoadAdFailed(e);
    }

    private void pauseRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void forwardPauseRefresh() {
        pauseRefresh();
    }

    private void forwardResumeRefresh() {
        resumeRefresh();
    }

    /**
     * Screen off pauses refresh, and USER_PRESENT (the user unlocking, not screen on) resumes it,
     * in both cases only while the window is visible; the receiver is registered on attach and
     * unregistered on detach.
     */
    private void registerScreenStateBroadcastReceiver() {
        mScreenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (isAdVisible()) {
                        forwardPauseRefresh();
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    if (isAdVisible()) {
                        forwardResumeRefresh();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(mScreenStateReceiver, filter);
    }

    /**
     * Unregistering a receiver that is not registered throws; any exception is swallowed so
     * detaching from the window is not interrupted.
     */
    private void unregisterScreenStateBroadcastReceiver() {
        try {
            getContext().unregisterReceiver(mScreenStateReceiver);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Cancels the pending refresh before scheduling a new one, so each resume restarts the full
     * interval instead of continuing the old countdown.
     */
    private void resumeRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        startRefresh();
    }

    private boolean isAdVisible() {
        return visible;
    }

    private void forwardShowContent(boolean refresh) {
        showContent(refresh);
    }

    private void showContent(final boolean refresh) {
        handler.post(() -> buildContent(refresh));
    }

    private void refetchAd(boolean refresh) {
        fetchAd(refresh);
    }

    /**
     * Nothing is scheduled without a response or with a refresh value of 0 or less. The value is
     * used as the Timer delay in milliseconds: a value of 30000 fires RefreshTask after 30
     * seconds.
     */
    private void startRefresh() {
        if (response != null && response.getRefresh() > 0) {
            int refreshTime = response.getRefresh();

            // The task fires once; the next one is scheduled only after the refreshed request
            // finishes, so refreshes form a chain rather than a fixed rate.
            RefreshTask refreshTask = new RefreshTask(this);

            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, refreshTime);
        }
    }

    private void onRequestFinished() {
        handler.post(this::resumeIfVisible);
    }

    private void clearState() {
        response = null;
        adListener = null;
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
    }

    /**
     * The view is removed from any current parent first because a view can have only one parent.
     * It is then wrapped in a new wrap-content RelativeLayout held in the static container, and
     * the wrapper is added to android.R.id.content with corner gravity and margins.
     */
    private void attachToActivity(Activity activity, int position, int rightMargin, int bottomMargin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container = new RelativeLayout(context);
        container.setLayoutParams(params);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.addView(this);

        ViewGroup rootView = activity.findViewById(android.R.id.content);

        rootView.addView(container, ThumbnailUtils.createCornerLayoutParams(position,
                rightMargin, bottomMargin));
    }

    private void dispatchAdError(Exception e) {
        if (adListener != null) {
            adListener.onError(this, e);
        }
    }

    /**
     * Runs on the main thread from the posted showContent; refresh set to true makes the new
     * content view withhold its load and error callbacks, and this view's own size is taken from
     * the response's preferred dimensions.
     */
    private void buildContent(boolean refresh) {
        if (response != null) {
            if (contentView != null) {
                contentView.release();
            }
            contentView = new ThumbnailContentView(getContext(), response, createAdListener(),
                    refresh, createImpressionListener(), width, height, position, rightMargin, bottomMargin);
            contentView.setBackgroundColor(response.getBackground());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            contentView.setLayoutParams(params);
            setLayoutParams(ThumbnailUtils.createLayoutParams(response, this.getContext(), this
                    .getLayoutParams()));
            addView(contentView);
        }
    }

    /**
     * The timer is stopped first so no refresh starts during teardown, then the views are
     * released, then the response, listener and in-flight request are cleared.
     */
    @Override
    public void destroy() {
        pauseRefresh();
        releaseContent();
        clearState();
    }

    public AdListener getAdListener() {
        return adListener;
    }

    @Override
    public void loadAd() {
        this.fetchAd(false);
    }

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
     * A visible window restarts the refresh interval; any other visibility value pauses it.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            visible = true;
            resumeRefresh();
        } else {
            visible = false;
            pauseRefresh();
        }
    }

    public void setThumbnailAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Stores the size later handed to the HTML and VAST renderers, then starts a non-refresh
     * request; loadAd uses whatever size is stored, which is 0 by default.
     */
    public void loadAdWithSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.fetchAd(false);
    }

    /**
     * Returns true only when a container existed and was removed from the activity's content view;
     * a missing container or activity, or any exception, gives false.
     */
    public boolean detachFromActivity(Activity activity) {
        try {
            if (container != null && activity != null) {
                ViewGroup rootView = activity.findViewById(android.R.id.content);

                rootView.removeView(container);
                return true;
            }
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    /**
     * Always detaches first so repeated calls do not stack wrappers; returns true only when show
     * is set and attaching succeeds, so hiding returns false.
     */
    public boolean updateActivityOverlay(boolean show, Activity activity) {
        detachFromActivity(activity);
        if (show) {
            try {
                attachToActivity(activity, position, rightMargin, bottomMargin);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs on the Timer thread and only calls refetchAd(true), which starts a new background
     * request task.
     */
    private class RefreshTask extends TimerTask {
        private final ThumbnailAdView owner;

        RefreshTask(ThumbnailAdView owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.refetchAd(true);
        }
    }
}
