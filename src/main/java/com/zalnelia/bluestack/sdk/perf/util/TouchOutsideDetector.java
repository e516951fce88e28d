package com.zalnelia.bluestack.sdk.perf.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture detector bound to a view. Touch events inside the view are passed on to the
 * gesture detection; a move outside the view is reported to the {@link TouchGestureListener},
 * and the release of a touch is reported to both the {@link OnTouchReleasedListener} and the
 * {@link TouchGestureListener}.
 */
public class TouchOutsideDetector extends GestureDetector {

	/** The OnTouchReleasedListener. */
	public interface OnTouchReleasedListener {
		/** Called when {@code MotionEvent.ACTION_UP} is detected. */
		void onTouchReleased();
	}

	private final View view;

	private TouchGestureListener gestureHelper;

	private OnTouchReleasedListener touchReleasedListener;

	public TouchOutsideDetector(Context context, View view) {
		// The single TouchGestureListener is both the GestureDetector callback and gestureHelper,
		// so gesture callbacks and move/release notices reach one object.
		this(context, view, new TouchGestureListener(view));
	}

	private TouchOutsideDetector(Context context, View view, TouchGestureListener gestureHelper) {
		super(context, gestureHelper);
		this.view = view;
		this.gestureHelper = gestureHelper;
		// With long presses off, a held touch is not turned into a long-press gesture.
		setIsLongpressEnabled(false); // long presses are not reported
	}

	/**
	 * Returns true if the current touch coordinates from the event on the view occur inside the
	 * coordinates of the view.
	 */
	private boolean isInsideView(MotionEvent event, View view) {
		// A null event or view counts as outside, so such a move is reported as an outside touch.
		if (event == null || view == null) return false;

		float x = event.getX();
		float y = event.getY();

		// Coordinates are relative to the view and the edges count as inside, e.g. x equal to
		// getWidth() is still inside.
		return (x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight());
	}

	/**
	 * This view got a touch event outside its bounds.
	 */
	void onOutsideTouch() {
		gestureHelper.onTouchMovedOutside();
	}

	/**
	 * The handler to be called each time we have an event we want to know about.
	 */
	public void handleTouch(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// ACTION_UP goes to the release listener wherever the finger lifts; its position
				// is not checked against the view bounds.
				if (touchReleasedListener != null) touchReleasedListener.onTouchReleased();
				gestureHelper.onTouchReleased();
				break;

			case MotionEvent.ACTION_DOWN:
				// A down always reaches gesture detection, so every gesture starts inside the
				// detector.
				onTouchEvent(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves outside the bounds are never fed to the detector; they only raise
				// onTouchMovedOutside.
				if (isInsideView(event, view)) {
					onTouchEvent(event);
				}
				else {
					onOutsideTouch();
				}
				break;
			default:
			// other actions are ignored
		}
	}

	/** Sets the delegate for touch releases detected. */
	public void setTouchReleasedListener(OnTouchReleasedListener touchReleasedListener) {
		this.touchReleasedListener = touchReleasedListener;
	}
}
