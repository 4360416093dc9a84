/*
 * Gesture listener for MultiTouchGestureDetector. At gesture start it records the focus point and
 * the finger vector. On each update it reads scale, angle and focus. Returning false from updates
 * keeps the detector's previous event at the gesture's start, so scale is measured against the
 * start.
 */
package com.ralrodor.name.photo.editor;

import android.view.View;

class TransformGestureListener extends MultiTouchGestureDetector.SimpleGestureListener {

	private NormalizedPointF mTotalVector;
	private float mLastFocusX;
	private float mLastFocusY;

	public TransformGestureListener() {
		mTotalVector = new NormalizedPointF();
	}

	@Override
	public boolean onGestureUpdate(View v, MultiTouchGestureDetector detector) {		
		new TransformInfo();
		detector.getScaleFactor();
		NormalizedPointF.angleBetween(mTotalVector, detector.getVector());
		detector.getFocusX();
		detector.getFocusY();
		return false;
	}


	/**
	 * Returning true marks the gesture as in progress in the detector.
	 */
	@Override
	public boolean onGestureBegin(View v, MultiTouchGestureDetector detector) {
		// remember the focus point and the finger vector at the start of the gesture
		mLastFocusX = detector.getFocusX();
		mLastFocusY = detector.getFocusY();
		
		mTotalVector.set(detector.getVector());

		return true;
	}
}
