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
	public boolean onGestureUpdate(View v, MultiTouchGestureDetector amt) {		
		new TransformInfo();
		amt.getScaleFactor();
		NormalizedPointF.angleBetween(mTotalVector, amt.getVector());
		amt.getFocusX();
		amt.getFocusY();
		// Returning false keeps the detector's previous event at the gesture start, so values are
		// measured from there.
		return false;
	}


	@Override
	public boolean onGestureBegin(View v, MultiTouchGestureDetector det) {
		// remember the focus point and the finger vector at the start of the gesture
		mLastFocusX = det.getFocusX();
		mLastFocusY = det.getFocusY();
		
		mTotalVector.set(det.getVector());

		// True marks the gesture as in progress in the detector.
		return true;
	}
}
