package com.zalnelia.bluestack.sdk.perf.viewability;

import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;

import java.util.ArrayList;

/**
 * This class tracks the visibility of an ad view.
 * On each draw it takes a snapshot of the view; while the view is visible a thread measures
 * how long it stays visible and, once the configured period is reached, the impression is requested.
 * The visible time is reported through the ad response.
 */

public class ImpressionTracker {
    /**
     * Task posted on the main looper to report the viewability after a delay
     */
    private Runnable pollingTask;
    /**
     * Whether the impression has already been requested
     */
    private boolean impressionFired;
    /**
     * Thread measuring how long the view stays visible
     */
    private Thread pollingThread;
    /**
     * The view on which the visibility check is performed
     */
    private View view;
    /**
     * Ad response giving the viewability settings and receiving the viewability report
     */
    private RequestAdResponse adResponse;
    /**
     * Instance of a {@link ImpressionListener}
     */
    private ImpressionListener listener;
    /**
     * Snapshots of the view's visible state, in the order they were taken
     */
    private ArrayList snapshots = new ArrayList();
    /**
     * Snapshot taken when the view was last hidden; its thresholds are never checked, so it reads as not visible
     */
    private ViewSnapshot hiddenSnapshot;
    /**
     * Instance of handler targeted to main looper
     */
    private Handler handler;
    /**
     * Set once the viewability report has been made.
     */
    private boolean callbackSent;
    /**
     * Listen to the draw events of a view. Used to account updated information on the view and report them.
     */
    private ViewTreeObserver.OnDrawListener drawListener;
    /**
     * Visible time accumulated before the polling thread was last interrupted
     */
    private long elapsedMillis;
    /**
     * Re-registers the draw listener on reattach and stops the timing thread on detach.
     */
    private View.OnAttachStateChangeListener attachListener;

    /**
     * Impression tracker constructor to assign values; tracking starts with {@link #resumeTracking()}.
     * @param view The view on which the visibility check is performed
     * @param adResponse Ad response giving the viewability settings
     * @param listener Instance of a {@link ImpressionListener}
     */
    public ImpressionTracker(final View view, final RequestAdResponse adResponse, final ImpressionListener listener) {
        this.view = view;
        // Ensures the view is not flagged to skip its own drawing.
        this.view.setWillNotDraw(false);
        this.adResponse = adResponse;
        this.listener = listener;
    }

    /**
     * Busy-loops without sleeping until the accumulated visible time reaches periodMillis. For
     * example, with a period of 1000, a view visible for 400 ms and then hidden stores 400 in
     * elapsedMillis, and the next visible run fires after 600 ms more.
     */
    private Runnable createPollingTask(final long startMillis, final int periodMillis) {
        return new Runnable() {
            private void checkInterrupted() throws InterruptedException {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }

            public void run() {
                try {
                    while (true) {
                        long visibleMillis = System.currentTimeMillis() - startMillis;
                        // With periodMillis 0 (no settings), the first pass breaks and the
                        // impression fires at once.
                        if (visibleMillis + elapsedMillis >= (long) periodMillis) {
                            break;
                        }

                        this.checkInterrupted();
                    }

                    // Runs on the polling thread, so onImpressionRequested is called off the main
                    // thread.
                    markImpressionComplete();
                } catch (InterruptedException e) {
                    // Only this run's visible time is added, so earlier runs are not counted
                    // twice.
                    elapsedMillis = elapsedMillis + (System.currentTimeMillis() - startMillis);
                }

            }
        };
    }

    private synchronized void updatePolling() {
        // The view is null after release, so draws arriving afterwards do nothing.
        if (view == null) {
            return;
        }

        boolean isVisible = this.computeVisibility();
        // Visibility is computed before this check, so snapshots keep being recorded for the
        // report after the impression fires.
        if (!this.impressionFired) {
            AdViewabilitySettings settings;
            // At most one polling thread exists. A new one starts only when the view becomes
            // visible while none is running.
            if (isVisible && this.pollingThread == null) {
                settings = null;
                if (this.adResponse != null) {
                    settings = this.adResponse.getViewabilitySettings();
                }

                this.pollingThread = new Thread(this.createPollingTask(System.currentTimeMillis(), settings != null ? settings.getPeriodMillis() : 0));
                this.pollingThread.start();
            } else if (!isVisible && this.pollingThread != null) {
                this.pollingThread.interrupt();
                this.pollingThread = null;
            }
        }

    }

    private boolean computeVisibility() {
        // A zero-size or unshown view counts as not visible.
        if (this.view.getWidth() != 0 && this.view.getHeight() != 0 && this.view.isShown()) {
            ViewSnapshot snapshot = new ViewSnapshot(this.view);
            if (this.snapshots.size() > 0) {
                ViewSnapshot previous = (ViewSnapshot) this.snapshots.get(this.snapshots.size() - 1);
                // Consecutive identical snapshots are collapsed. The earlier timestamp is kept, so
                // its interval runs until the next snapshot that differs. The hidden snapshot ends
                // its interval when the view is shown again.
                if (previous.isSameAs(snapshot) && previous != this.hiddenSnapshot) {
                    return previous.isVisible();
                }
            }

            this.snapshots.add(snapshot);
            if (this.adResponse != null && this.adResponse.getViewabilitySettings() != null) {
                return snapshot.meetsSettings(this.adResponse.getViewabilitySettings());
            } else {
                // Percent and alpha are never negative, so without settings any shown view with a
                // non-zero size counts as visible.
                return snapshot.meetsThreshold(0, 0.0F);
            }
        } else {
            // A view that was visible gets a hidden snapshot, which ends the visible interval.
            if (this.snapshots.size() > 0 && ((ViewSnapshot) this.snapshots.get(this.snapshots.size() - 1)).isVisible()) {
                this.hiddenSnapshot = new ViewSnapshot(this.view);
                this.snapshots.add(this.hiddenSnapshot);
            }
            return false;
        }
    }

    private void notifyImpressionRequested() {
        ImpressionListener currentListener = this.listener;
        View currentView = this.view;
        if (currentListener != null) {
            currentListener.onImpressionRequested(currentView);
        }

    }

    private void reportViewability() {
        // Reports at most once, even when both the scheduled task and release call this.
        if (!this.callbackSent) {
            this.callbackSent = true;
            if (this.adResponse != null) {
                int millis = 0;
                long now = System.currentTimeMillis();


                for (int i = 0; i < this.snapshots.size(); ++i) {
                    ViewSnapshot snapshot = (ViewSnapshot) this.snapshots.get(i);
                    if (snapshot.isVisible()) {
                        // Each visible snapshot counts until the next snapshot, and the last one
                        // counts until now. For example, snapshots at 0 (visible), 2000 (hidden)
                        // and 3000 (visible) with now at 5000 give 2000 + 2000 = 4000 ms.
                        millis = (int) ((long) millis + (i + 1 < this.snapshots.size() ? ((ViewSnapshot) this.snapshots.get(i + 1)).getTimestampMillis() - snapshot.getTimestampMillis() : now - snapshot.getTimestampMillis()));
                    }
                }

                float visibility = (float) millis / 1000.0F;
                // Seconds from the first snapshot to now. In the example above this is 5.0, and it
                // is 0 when no snapshots exist.
                float total = (this.snapshots.size() != 0 ? (float) (now - ((ViewSnapshot) this.snapshots.get(0)).getTimestampMillis()) : 0f) / 1000.0F;
                this.adResponse.callViewabilityUrl(visibility, total);
            }

            this.snapshots.clear();
            if (this.handler != null) {
                // Cancels a report that is still pending, since the report has now been made.
                this.handler.removeCallbacks(this.pollingTask);
                this.handler = null;
                this.pollingTask = null;
            }

        }
    }

    private void registerAttachListener() {
        if (this.attachListener == null) {
            this.attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    registerListeners();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    stopPolling();
                }
            };
        }

        if (this.view != null) {
            // Removing before adding keeps repeated registration from stacking duplicate
            // listeners.
            this.view.removeOnAttachStateChangeListener(this.attachListener);
            this.view.addOnAttachStateChangeListener(this.attachListener);
        }

    }

    private void registerDrawListener() {
        if (this.drawListener == null) {
            this.drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    updatePolling();
                }
            };
        }

        if (this.view != null) {
            // Same remove-then-add rule on the view's current ViewTreeObserver.
            this.view.getViewTreeObserver().removeOnDrawListener(this.drawListener);
            this.view.getViewTreeObserver().addOnDrawListener(this.drawListener);
        }

    }

    private void registerListeners() {
        this.registerDrawListener();
        this.registerAttachListener();
    }

    private synchronized void markImpressionComplete() {
        // Guards the listener so it is called at most once per tracker.
        if (!this.impressionFired) {
            this.impressionFired = true;
            this.notifyImpressionRequested();
            this.stopPolling();
        }
    }

    private synchronized void stopPolling() {
        if (this.pollingThread != null) {
            this.pollingThread.interrupt();
            this.pollingThread = null;
        }

    }

    /**
     * The delay is in seconds, and 0 schedules nothing. For example, 5 posts the report 5000 ms
     * later on the main looper.
     */
    public void scheduleReport(final int delay) {
        if (delay != 0 && view != null) {
            handler = new Handler(this.view.getContext().getMainLooper());
            pollingTask = new Runnable() {
                public void run() {
                    reportViewability();
                }
            };
            if (handler != null) {
                handler.postDelayed(this.pollingTask, delay * 1000);
            }

        }
    }

    /**
     * The report must run before adResponse is cleared, because reportViewability reads it.
     */
    public void release() {
        stopPolling();
        reportViewability();
        if (this.drawListener != null && view != null) {
            view.getViewTreeObserver().removeOnDrawListener(this.drawListener);
            this.drawListener = null;
        }

        if (this.attachListener != null && view != null) {
            view.removeOnAttachStateChangeListener(this.attachListener);
            this.attachListener = null;
        }

        this.view = null;
        this.listener = null;
        adResponse = null;
    }

    /**
     * Checks immediately after registering, so a view that is already visible starts timing
     * without waiting for a draw.
     */
    public void resumeTracking() {
        registerListeners();
        updatePolling();
    }

    public interface ImpressionListener {
        void onImpressionRequested(View view);
    }

}
