/*
 * Full-screen activity that plays the URL passed in the VIDEO_URL intent extra inside a closable
 * container. It closes itself when playback errors or completes, or when the close control is
 * used. onCreate removes the title and status bar, finishes at once when the intent has no extras,
 * and otherwise installs the view built by getAdView. The activity listens to its own
 * TouchAwareVideoView: preparation starts playback, while taps and play events are ignored.
 */
package com.zalnelia.bluestack.sdk.perf.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer;

public class VideoPlayerActivity extends Activity implements TouchAwareVideoView.VideoEventListener {
    /**
     * Intent extra key that getAdView reads to get the video path.
     */
    public static final String VIDEO_URL = "video_url";
    private static final String TAG = "VideoPlayerActivity";
    private TouchAwareVideoView mVideoView;
    private CloseableContainer mClosableContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Without extras no view is built, so onDestroy finds both fields null and skips its
        // cleanup.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        // setContentView comes after requestWindowFeature, which the platform requires to be
        // called before any content is added.
        setContentView(getAdView());

    }

    /**
     * <p>
     * Use the passed video URL to initialize a {@link TouchAwareVideoView} and a {@link MediaController}.
     * </p>
     * <p>
     * This method also initializes a {@link CloseableContainer} so that the user is able to close this activity.
     * </p>
     *
     * @return a CloseableContainer that serves as the root view for this activity.
     */
    public View getAdView(){

        mClosableContainer = new CloseableContainer(this, null, ScreenCorner.TOPRIGHT, false);

        // The activity itself is the event listener, so video errors, completion and preparation
        // drive its lifecycle.
        mVideoView = new TouchAwareVideoView(this, this.getIntent().getStringExtra(VIDEO_URL), this);

        MediaController mediaController = new MediaController(this);
        // The controller is anchored to the video view and drives it, so its play button goes
        // through TouchAwareVideoView.start.
        mediaController.setAnchorView(mVideoView);
        mediaController.setMediaPlayer(mVideoView);
        mVideoView.setMediaController(mediaController);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        mClosableContainer.addView(mVideoView, layoutParams);
        mClosableContainer.setVisibility(true);

        // Closing the container finishes the activity, which leads to the cleanup in onDestroy.
        mClosableContainer.setOnCloseListener(new CloseableContainer.CloseListener() {
            @Override
            public void onClose() {
                VideoPlayerActivity.this.finish();
            }
        });

        return mClosableContainer;

    }

    @Override
    protected void onDestroy() {
        // Playback is stopped only if the video is still playing; the container's children are
        // then removed before the superclass runs its own teardown.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }

        if (mClosableContainer != null) {
            mClosableContainer.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public void videoError() {
        finish();
    }

    @Override
    public void videoPlay() {

    }

    @Override
    public void videoClicked() {

    }

    @Override
    public void videoCompleted() {
        finish();
    }

    @Override
    public void videoPrepared() {
       // The start is posted to the UI thread, and any exception it throws is caught here, so the
       // prepared callback itself never throws.
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               try {
                   mVideoView.start();
               } catch (Exception e) {

               }

           }
       });
    }
}
