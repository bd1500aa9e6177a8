/*
 * Wraps the framework's ScaleGestureDetector and forwards each callback to its own listener with
 * itself as the argument, so listeners see only this class. Touch events reach the inner detector
 * only through onTouchEvent, and the listener's return values go back unchanged.
 */
package com.galtero.ui.layer;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The framework's pinch detector, reporting itself to listeners as this class.
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector);
		public boolean onScaleBegin(ScaleGestureDetector detector);
		public void onScaleEnd(ScaleGestureDetector detector);
	}

	private final android.view.ScaleGestureDetector mDetector;

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		mDetector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public boolean onScale(android.view.ScaleGestureDetector detector) {
						return listener.onScale(ScaleGestureDetector.this);
					}

					@Override
					public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
						// The framework follows the pinch only when this returns true.
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					@Override
					public void onScaleEnd(android.view.ScaleGestureDetector detector) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	public float getFocusX() {
		// The focus is the midpoint of the fingers in the event being handled.
		return mDetector.getFocusX();
	}

	public float getFocusY() {
		return mDetector.getFocusY();
	}

	/**
	 * The scale since the last onScale that returned true, or since onScaleBegin.
	 */
	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}
}
