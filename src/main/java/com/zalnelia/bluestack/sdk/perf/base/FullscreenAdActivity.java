/*
 * Hosts a fullscreen ad by recovering the ad response from saved state, a static holder on the
 * interstitial controller or the launching intent. It asks the subclass for the ad view, wraps it
 * in a closeable container, then starts impression tracking and an optional auto-close timer.
 * Setup runs in a message posted from onCreate. Back presses are ignored until the close countdown
 * finishes. Clicks, completion and closing are sent as local broadcasts whose action is the
 * listener id, and closing goes through finish, which broadcasts CLOSED only when the activity is
 * not already finishing.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAdController;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdAction;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionTracker;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for fullscreen ad activities
 * Facilitates initialization from either java object or bundle
 * and implements viewability measurement
 */

public abstract class FullscreenAdActivity extends Activity implements CloseableContainer.CloseListener2 {

    /**
     * This is called on the main thread once setup runs, and returning null finishes the activity.
     */
    public abstract View getAdView();

    protected RequestAdResponse mAdResponse;
    private ImpressionWebView mImpressionWebView;
    protected CloseableContainer mCloseableContainer;

    private ImpressionTracker mImpManager;
    private Timer mCloseTimer;
    /**
     * The flag starts false, so back presses do nothing until onCountDownFinish sets it.
     */
    private boolean mCanBack;

    protected String mAdListenerId;
    private static final String TAG = "c";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If restoreState finishes early, mAdResponse stays null, so the posted block calls finish
        // again, which the isFinishing check turns into a no-op.
        restoreState(savedInstanceState);
        Handler handler = new Handler(getMainLooper());
        // Inside the block, order matters: the container must exist before it becomes the content
        // view and before the tracker and timer use it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (FullscreenAdActivity.this.mAdResponse != null) {
                    FullscreenAdActivity.this.setupAdView();
                    if (FullscreenAdActivity.this.mCloseableContainer == null) {
                        return;
                    }
                    FullscreenAdActivity.this.setContentView(FullscreenAdActivity.this.mCloseableContainer);
                    FullscreenAdActivity.this.startImpressionTracking();
                    FullscreenAdActivity.this.startAutoCloseTimer();
                } else {
                    FullscreenAdActivity.this.finish();
                }
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read by restoreState, so a recreated activity gets the same
        // response and listener id.
        outState.putParcelable("ad_extra", mAdResponse);
        outState.putString("ad_listener_id_extra", mAdListenerId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }
        if (mImpManager != null) {
            mImpManager.release();
            mImpManager = null;
        }
        // Cancelling stops a pending auto-close task from calling finish after the activity is
        // destroyed.
        if(mCloseTimer!= null)
            mCloseTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * This can be called from any thread, because the countdown itself starts on the UI thread.
     */
    protected void showCloseButtonCountDown(final int delay) {
        runOnUiThread(() -> startCloseCountdown(delay));
    }

    protected void showInterstitialCloseButton() {
        mCloseableContainer.setVisibility(true);
    }

    protected void hideInterstitialCloseButton() {
        mCloseableContainer.setVisibility(false);
    }

    @Override
    public void onBackPressed() {
        if (mCanBack) {
            finish();
        }
    }

    /**
     * This posts to the UI thread, unlike starVastVideoContainer, which touches the container on
     * the calling thread.
     */
    protected void starVpaidContainer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullscreenAdActivity.this.mCloseableContainer.startCountDown(FullscreenAdActivity.this.mAdResponse.getCloseAppearanceDelay(), FullscreenAdActivity.this);
            }
        });
    }

    protected void starVastVideoContainer() {
        mCloseableContainer.startCountDown(mAdResponse.getCloseAppearanceDelay(), this);
    }

    @Override
    public void onCountDownFinish() {
        // After this, any countdown started from the response reads a delay of 0.
        mAdResponse.setCloseAppearanceDelay(0);
        mCanBack = true;
    }

    /**
     * Saved state wins; otherwise the static response on InterstitialAdController is preferred
     * over the intent extra, while the listener id is read from the intent. The activity finishes
     * here only when all three sources are null.
     */
    private void restoreState(Bundle savedInstanceState) {
        Intent intent = getIntent();
        RequestAdResponse parcelableExtra = InterstitialAdController.currentAdResponse;
        if (parcelableExtra == null && intent == null && savedInstanceState == null) {
            DebugLog.e(TAG, "Cannot start fullscreen ad activity: missing required initialization data");
            finish();
        } else if (savedInstanceState != null) {
            mAdResponse = savedInstanceState.getParcelable("ad_extra");
            mAdListenerId = savedInstanceState.getString("ad_listener_id_extra");
        } else {
            mAdResponse =  parcelableExtra == null ? intent.getParcelableExtra("ad_extra") : parcelableExtra;
            mAdListenerId = intent.getStringExtra("ad_listener_id_extra");
        }
    }

    /**
     * VAST responses count as video whatever their format, and other responses count only when
     * their format is VIDEO.
     */
    private boolean isVideoAd() {
        if (!mAdResponse.isVast()){
            return mAdResponse.getFormat() == AdFormat.VIDEO;
        }
        return true;
    }

    private void setupAdView() {
        View adView = getAdView();
        if (adView == null) {
            finish();
            return;
        }
        wrapAdView(adView);
    }

    private void startAutoCloseTimer() {
        // Any nonzero autoclose value arms the timer, and Timer reads the response duration as
        // milliseconds; for example, a duration of 5000 finishes the activity after 5 seconds.
        if (mAdResponse.getAutoclose() != 0) {
            mCloseTimer = new Timer();
            mCloseTimer.schedule(new FullscreenAdActivity.CloseTimerTask(), mAdResponse.getDuration());
        }
    }

    private void startImpressionTracking() {
        // Start manager
        mImpManager = new ImpressionTracker(mCloseableContainer, mAdResponse, createImpressionListener());
        mImpManager.resumeTracking();
    }

    private void wrapAdView(View adView) {
        // Wrap view into closable container
        mCloseableContainer = new CloseableContainer(FullscreenAdActivity.this, mAdResponse.getCloseImageUrl(), mAdResponse.getClosePosition(), isVideoAd());
        mCloseableContainer.setOnCloseListener(new CloseableContainer.CloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        mCloseableContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Video ads skip the countdown here, and the protected countdown starters above exist for
        // starting it later.
        if (!isVideoAd()) {
            mCloseableContainer.startCountDown(mAdResponse.getCloseAppearanceDelay(), FullscreenAdActivity.this);
        }
    }

    private void startCloseCountdown(final int delay) {
        mCloseableContainer.startCountDown(delay, this);
    }

    private ImpressionTracker.ImpressionListener createImpressionListener() {
        return new ImpressionTracker.ImpressionListener() {
            @Override
            public void onImpressionRequested(View adView) {
                // Report Impression URLs
                mAdResponse.callAdImpressionUrl();

                // The tracker field can already be null if onDestroy ran first, and the report is
                // scheduled with the response's maximum viewability time.
                if(mImpManager != null)
                    mImpManager.scheduleReport(mAdResponse.getMaxViewabilityTime());

                // Load Impression URLs
                FullscreenAdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The web view is kept in a field so that onDestroy can destroy it.
                        FullscreenAdActivity.this.mImpressionWebView = new ImpressionWebView(FullscreenAdActivity.this);
                        FullscreenAdActivity.this.mImpressionWebView.loadImpressions(mAdResponse);
                    }
                });
            }
        };
    }

    @Override
    public void finish() {
        // The guard keeps repeated calls from the close button, the back press and the auto-close
        // timer from broadcasting CLOSED more than once.
        if (!isFinishing()) {
            notfiyAdClosed();
            super.finish();
        }
    }

    protected void notfiyAdClicked() {
        // The listener id becomes the broadcast action, so only receivers registered for that id
        // hear it.
        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", AdAction.CLICKED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (mAdResponse != null){
            mAdResponse.callClickTrackers();
        }
    }

    protected void notfiyAdClosed() {
        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", AdAction.CLOSED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void notfiyAdCompleted() {
        Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", AdAction.COMPLETED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void closeTimer(){
        if(mCloseTimer != null)
            mCloseTimer.cancel();
    }

    /**
     * This task runs on the Timer's background thread and calls finish from there.
     */
    private class CloseTimerTask extends TimerTask {


        @Override
    public void run() {
        FullscreenAdActivity.this.finish();
    }

}
}
