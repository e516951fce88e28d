/*
 * Plays one video path and reports error, start, tap, completion and preparation to an optional
 * VideoEventListener. The constructor stores the listener first, reads the platform touch slop,
 * and then installs a touch listener and three MediaPlayer callbacks. Each of these checks the
 * listener for null before forwarding. The touch listener runs a small state machine over
 * TouchState, so a gesture that moved further than the slop counts as a drag and does not report a
 * tap.
 */
package com.zalnelia.bluestack.sdk.perf.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.VideoView;

public class TouchAwareVideoView extends VideoView {

    private TouchState touchState = TouchState.FINGER_RELEASED;
    private float downX;
    private float downY;
    private int touchSlop;
    private VideoEventListener listener;


    public TouchAwareVideoView(final Context context, String videoUrl, VideoEventListener listener) {
        super(context);

        this.listener = listener;

        // Scaled touch slop is the pixel distance a finger may move before the platform treats it
        // as a scroll; ACTION_MOVE compares against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        attachTouchListener();

        setVideoPath(videoUrl);
        attachCompletionListener();
        attachErrorListener();
        attachPreparedListener();

        // The view is made non-focusable and any focus is dropped, so it does not take keyboard
        // focus in the layout that holds it.
        setFocusable(false);
        clearFocus();
    }

    private void attachCompletionListener() {
        this.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(listener != null){
                    listener.videoCompleted();
                }
            }
        });
    }

    private void attachErrorListener(){
        this.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                if(listener != null){
                    listener.videoError();
                }
                // Returning true tells the player the error was handled, so VideoView skips its
                // own error handling and the completion callback is not raised for this error.
                return true;
            }
        });
    }

    private void attachPreparedListener(){
        this.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if(listener != null){
                    listener.videoPrepared();
                }
            }
        });
    }

    private void attachTouchListener(){

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        downX = event.getX();
                        downY = event.getY();

                        // Only a released finger moves to TOUCHED; any other state is left as it
                        // is.
                        if (touchState == TouchState.FINGER_RELEASED) {
                            touchState = TouchState.FINGER_TOUCHED;
                        }
                        // Consuming DOWN is what makes the listener receive the MOVE and UP events
                        // of the same gesture.
                        return true;
                    case MotionEvent.ACTION_UP:

                        // A release counts as a tap unless a MOVE pushed the state to DRAGGING;
                        // both branches end the gesture in RELEASED.
                        if (touchState != TouchState.FINGER_DRAGGING) {
                            touchState = TouchState.FINGER_RELEASED;
                            if(listener != null){
                                listener.videoClicked();
                            }

                        } else {
                            touchState = TouchState.FINGER_RELEASED;
                        }
                        // Returning false lets VideoView's own onTouchEvent also handle the
                        // release.
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        touchState = TouchState.FINGER_RELEASED;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        float xDiff = Math.abs(downX - event.getX());
                        float yDiff = Math.abs(downY - event.getY());

                        // Distance is the larger of the two axis offsets: a down at (100,100)
                        // followed by a move to (105,120) gives diffs of 5 and 20, so 20 is
                        // compared with the slop.
                        float movedDistance = Math.max(xDiff, yDiff);

                        if (movedDistance > touchSlop) {
                            // DRAGGING is entered only from TOUCHED, or kept if already set, so a
                            // MOVE after CANCEL or without a preceding DOWN changes nothing.
                            if (touchState == TouchState.FINGER_TOUCHED || touchState == touchState.FINGER_DRAGGING) {
                                // TouchAwareVideoView move, mark
                                touchState = TouchState.FINGER_DRAGGING;
                            }
                        }
                        break;
                }

                return false;
            }
        });

    }

    private enum TouchState {
        FINGER_RELEASED,
        FINGER_TOUCHED,
        FINGER_DRAGGING
    }

    @Override
    public void start() {
        // The listener is told after super.start on every call, including starts triggered from an
        // attached media controller.
        super.start();
        if(listener != null){
            listener.videoPlay();
        }
    }

    public interface VideoEventListener{
        void videoError();
        void videoPlay();
        void videoClicked();
        void videoCompleted();
        void videoPrepared();
    }

}
