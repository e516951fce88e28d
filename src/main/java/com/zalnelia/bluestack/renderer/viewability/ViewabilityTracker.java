package com.zalnelia.bluestack.renderer.viewability;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalnelia.bluestack.renderer.AdCreativeEvent;
import com.zalnelia.bluestack.renderer.AdCreativeEventPublisher;
import com.zalnelia.bluestack.renderer.AdCreativeSource;
import com.zalnelia.bluestack.renderer.RenderListener;
import com.zalnelia.bluestack.renderer.SourcedAdCreative;
import com.zalnelia.bluestack.renderer.ViewabilityAdCreative;
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings;
import com.zalnelia.bluestack.util.MainThreadUtils;

import java.util.ArrayList;

/**
 * A class that tracks viewability of the ad creative
 */
public class ViewabilityTracker implements RenderListener {
    //holds the parent view hosting the ad
    private View view;
    //Maintain a list of the snapshots that are captured
    private ArrayList snapshots = new ArrayList();

    private boolean reported;
    private Thread timerThread;
    private ViewabilityListener listener;
    private boolean finished;
    private long accumulatedTime;

    //Settings given to the ad to determine thresholds.

    private AdViewabilitySettings settings;
    //Listener for attaching and removing life cycle events
    private View.OnAttachStateChangeListener attachListener;
    //Listener for checking updates to the visibility state
    private ViewTreeObserver.OnDrawListener drawListener;
    //Handler to detect timeout on tracking
    private Handler handler;
    //Runnable to stop lookup after specified delay time
    private Runnable delayedRunnable;
    //publisher the tracker is subscribed to
    private AdCreativeEventPublisher host;

    /**
     * Instantiates a new viewability tracker.
     * @param view parent view
     * @param settings ad viewability settings
     * @param publisher ad event publisher
     */
    public ViewabilityTracker(View view, AdViewabilitySettings settings, AdCreativeEventPublisher publisher){
        this.view = view;
        //Ensuring draw listener gets called
        this.view.setWillNotDraw(false);
        this.settings = settings;

        host = publisher;
        // Tracking starts only once this publisher delivers a SourcedAdCreative to onRenderResult.
        host.addSubscriber(this);
    }

    /**
     * Create a timer that marks the tracking complete once the view has been visible for the given period
     * @param startTime time of invocation
     * @param period required visible time in milliseconds
     * @return Runnable to check visibility
     */
    private Runnable createTimerRunnable(final long startTime, final int period) {
        return new Runnable() {

            /**
             * Thread interrupted
             * @throws InterruptedException interrupt exception
             */
            private void checkInterrupted() throws InterruptedException {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }

            @Override
            public void run() {
                try {
                    while(System.currentTimeMillis() - startTime + accumulatedTime < period) {
                        // Thread.interrupted() clears the flag as it reads it, and an interrupt is
                        // the only way out of the loop before the period is reached.
                        checkInterrupted();
                    }
                    // Completion is posted to the main thread, where the draw callbacks also run.
                    new Handler(Looper.getMainLooper()).post(ViewabilityTracker.this::markComplete);
                } catch (InterruptedException ignored) {
                    //the timer was interrupted by a detach or a loss of visibility,
                    //which is why we update the accumulated time so its resumed later.
                    accumulatedTime += System.currentTimeMillis() - startTime;
                }
            }
        };
    }

    /**
     * Starts and stops timer based on view visibility, checked on each draw callback
     */
    private void updateTimer() {
        if(view == null) {
            return;
        }
        boolean visible = isVisibleNow();
        // Once finished, draws still record snapshots through isVisibleNow but never start a timer
        // again.
        if(!finished) {
            // Only one timer thread runs at a time, so a visible draw while one is running starts
            // nothing.
            if(visible && timerThread == null) {
                timerThread = new Thread(createTimerRunnable(System.currentTimeMillis(), settings.getPeriodMillis()));
                timerThread.start();
            }
            else if(!visible && timerThread != null) {
                // The interrupt makes the running loop add its elapsed time to accumulatedTime
                // before it exits.
                timerThread.interrupt();
                timerThread = null;
            }
        }

    }

    private void scheduleTimeout( final int timeoutSeconds) {
        //No timeout is scheduled without a delay or a view
        if(timeoutSeconds == 0 || view == null) {
            return;
        }
        // The timeout is posted to the view's main looper, so reportResult from it runs on the
        // main thread.
        handler = new Handler(view.getContext().getMainLooper());
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // A timeout reports whatever has been captured, whether or not the required period
                // was reached.
                reportResult();
            }
        };
        //If the handler exists, provide a callback to stop after the timeout occurs
        if(handler != null)
            handler.postDelayed(delayedRunnable, timeoutSeconds * 1000);
    }

    /**
     * Checks the visibility of the view, recording the current state when it differs
     * from the last captured one
     * @return true if visible else false
     */
    private boolean isVisibleNow() {
        //If the view is empty or not visible stop the process
        if(view.getWidth() == 0 || view.getHeight() == 0 || !view.isShown()) {
            // A view that was visible gets a snapshot whose thresholds are never checked, so it
            // reads as not visible and ends the visible interval.
            if(snapshots.size() > 0 && ((ViewabilityState) snapshots.get(snapshots.size() - 1)).isVisible())
                snapshots.add(new ViewabilityState(view));
            return false;
        }

        ViewabilityState currentState  = new ViewabilityState(view);
        // A draw with an unchanged state reuses the last snapshot's visibility, so snapshots are
        // only appended on change and each one marks the start of an interval. A hidden snapshot
        // matches the view shown again in size but not in visibility.
        if(snapshots.size() > 0) {
            ViewabilityState lastState = (ViewabilityState) snapshots.get(snapshots.size() - 1);
            if(lastState.matches(currentState) && lastState.isVisible() == currentState.checkThresholds(settings)){
                return lastState.isVisible();
            } else {
                //As the state is not matching, time to add the state to the
                //trace of visibility
                snapshots.add(currentState);
            }
        } else {
            //No state available, starting from scratch
            snapshots.add(currentState);
        }
        // Checking the thresholds sets the visible flag that reportResult reads.
        return currentState.checkThresholds(settings);
    }

    /**
     * Publishes the completed viewability to the host
     */
    private void requestCheck() {
        if(host != null) {
            ViewabilityTracker2 receiptor = new ViewabilityTracker2(this);
            host.onRenderResult(new ViewabilityAdCreative(receiptor, new AdCreativeSource(view)));
        }
    }

    /**
     * Prepare result according to what is tracked and compared to settings
     */
    private void reportResult() {
        // A result goes out at most once, e.g. a timeout followed by dispose reports only at the
        // timeout.
        if(reported) {
            return;
        }
        reported = true;
        // Without settings no result is delivered, but the snapshots and the timeout are still
        // cleared.
        if(settings != null) {
            long endTime = System.currentTimeMillis();
            int totalVisibility = 0;
            // A visible snapshot counts until the next snapshot's timestamp, the last one until
            // now; e.g. visible at 0 ms, hidden at 1500 ms, visible at 3000 ms and ending at 4000
            // ms gives 2500 ms.
            for(int i=0; i< snapshots.size(); i++) {
                ViewabilityState state = (ViewabilityState) snapshots.get(i);
                if(!state.isVisible()) {
                    continue;
                }
                if(i + 1 < snapshots.size()) {
                    totalVisibility += ((ViewabilityState)snapshots.get(i+1)).getTimestamp() - state.getTimestamp();
                }
                else {
                    totalVisibility += endTime - state.getTimestamp();
                }
            }
            if(listener != null) {
                // Both periods are sent in seconds; the total runs from the first snapshot until
                // now and is 0 when nothing was captured.
                listener.onResult(new ViewabilityTrackResult(((float) totalVisibility) / 1000, !snapshots.isEmpty() ? ((float) (endTime - ((ViewabilityState) snapshots.get(0)).getTimestamp())) / 1000 : 0));
            }
        }

        snapshots.clear();
        if(handler != null) {
            //Remove the existing callback handler to stop it from reloading
            handler.removeCallbacks(delayedRunnable);
            handler = null;
            delayedRunnable = null;
        }
    }

    /**
     * Put a listener to handle attach and detach
     */
    private void registerAttachListener() {
        if(attachListener == null)
            attachListener = new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View v) {
                    // Each attach registers the draw listener again on the view's current tree
                    // observer.
                    registerListeners();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // A detach pauses the timer; time already banked is kept for the next attach.
                    stopTimer();
                }
            };
        if(view != null){
            // Removing before adding keeps a single registration when this runs again on every
            // attach.
            view.removeOnAttachStateChangeListener(attachListener);
            view.addOnAttachStateChangeListener(attachListener);
        }
    }

    /**
     * Put a listener to update the state of visibility
     */
    private void registerDrawListener() {
        if(drawListener == null)
            drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    updateTimer();
                }
            };

        if(view != null) {
            // Removing before adding keeps a single registration when this runs again on every
            // attach.
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
            view.getViewTreeObserver().addOnDrawListener(drawListener);
        }

    }

    /**
     * Register both life cycle and visibility listeners
     */
    private void registerListeners() {
        registerDrawListener();
        registerAttachListener();
    }

    /**
     * Mark tracking as complete and request for result
     */
    private void markComplete() {
        if(finished) {
            return;
        }
        // Set before stopping the timer so later draws cannot start a new one.
        finished = true;
        requestCheck();
        stopTimer();
    }

    /**
     * Restart tracking of the visibility by registering the listeners and checking the current state
     */
    private void restartTracking() {
        registerListeners();
        updateTimer();
    }

    /**
     * Stop timer from checking and hence measuring the ad visibility
     */
    private void stopTimer() {
        if(timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
    }

    @Override
    public void onRenderResult(AdCreativeEvent adCreativeEvent) {
        // Only a sourced creative starts tracking; any other event is ignored.
        if(adCreativeEvent instanceof SourcedAdCreative) {
            //Results received from parent, hence stopping to listen for callbacks
            if(host != null)
                host.removeSubscriber(this);
            //Time to start the tracking process
            if(view != null){
                // Listener registration and the first check read the view, so they are moved to
                // the main thread.
                MainThreadUtils.runOnMainThread(view.getContext(), this::restartTracking);
            }
        }
    }

    /**
     * Start tracking process in viewability by posting a timeout runnable with callback
     * @param timeoutSeconds time after which the tracking operation stops
     * @param viewabilityListener listener for results of visibility
     */
    public void startTracking(int timeoutSeconds, ViewabilityListener viewabilityListener) {
        listener = viewabilityListener;
        // With a timeout of 0 nothing is scheduled, and the listener then gets its result only
        // from dispose.
        scheduleTimeout(timeoutSeconds);
    }

    /**
     * Dispose the tracker by removing all the callbacks and references
     */
    public void dispose() {
        stopTimer();
        // Delivers the result if it was not reported yet and cancels the pending timeout.
        reportResult();
        //stop draw listener after getting response
        if(drawListener != null && view != null){
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
            drawListener = null;
        }
        if(attachListener != null && view != null){
            view.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
        if(host != null)
            host.removeSubscriber(this);
        // With the view cleared, later calls to updateTimer and scheduleTimeout return early.
        view = null;
        host = null;
    }
}
