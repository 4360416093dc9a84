package com.ralrodor.name.photo.editor;

import android.view.MotionEvent;
import android.view.View;

/**
 * A MultiTouchGestureDetector extracts translation, rotation and scaling data
 * from a {@link MotionEvent}. The {@link GestureListener} callback will
 * notify users when a particular gesture event has occurred.
 * 
 * This class should only be used with {@link MotionEvent}s reported via touch
 * (don't use for trackball events).
 * 
 * To use this class:
 * <ul>
 * <li>Create an instance of the {@code MultiTouchGestureDetector} for your
 * {@link View}
 * <li>In the {@link View#onTouchEvent(MotionEvent)} method ensure you call
 * {@link MultiTouchGestureDetector#onTouchEvent(View, MotionEvent)}. The method
 * will return {@code false} while the current gesture is invalidated, {@code true} otherwise 
 * </ul>
 */
class MultiTouchGestureDetector {

	/**
	 * The listener for receiving notifications when gestures occur.
	 * You must implement this interface to receive transform event callbacks. 
	 * You may choose to extend {@link SimpleGestureListener}, which
	 * provides an empty implementation of {@link #onGestureEnd(View, MultiTouchGestureDetector)}.
	 * 
	 */
	static interface GestureListener {

		/**
		 * Notification of a begin of the gesture
		 */
		boolean onGestureBegin(View view, MultiTouchGestureDetector detector);

		/**
		 * Notification of a transformation update
		 */
		boolean onGestureUpdate(View view, MultiTouchGestureDetector detector);

		/**
		 * Notification of the end of a transformation
		 */
		void onGestureEnd(View view, MultiTouchGestureDetector detector);
	}

	/**
	 * A convenience class to extend when you don't need to be notified
	 * about the end of a gesture.
	 */
	static abstract class SimpleGestureListener implements GestureListener {

		@Override
		public void onGestureEnd(View view, MultiTouchGestureDetector detector) {

		}
	}

	// Current (CURR) and Previous (PREV) motion events
	private MotionEvent mCurrEvent;
	private MotionEvent mPrevEvent;

	// State of currently active gesture
	private boolean mInProgress;
	
	// the active primary and secondary finger IDs
	private int mActivePointerId;
	/**
	 * Selects which id survives when a further finger goes down: true keeps mActivePointerId,
	 * false keeps mActivePointerId2.
	 */
	private boolean mActiveIsFirst;
	private int mActivePointerId2;

	// invalid state of the multi touch gesture (deactivated until next gesture
	// or reset)
	private boolean mInvalidGesture;

	// Represents the vector difference between the two fingers
	// and the angle of the difference vector
	private NormalizedPointF mVector;

	// Previous and current span 
	private float mPrevSpan;
	private float mCurrSpan;
	
	
	// The gesture listener
	private final GestureListener mListener;

	// The scale factor
	private float mScaleFactor;

	// The focus point between two touches
	private float mFocusX;
	private float mFocusY;

	// Pressures for two fingers
	private float mCurrPressure;
	private float mPrevPressure;

	// Previous and current finger difference
	private float mPrevFingerDiffX;
	private float mPrevFingerDiffY;
	private float mCurrFingerDiffX;
	private float mCurrFingerDiffY;

	MultiTouchGestureDetector(GestureListener listener) {
		mListener = listener;
		mVector = new NormalizedPointF();		
	}
	

	/**
	 * Finds a replacement for an excluded pointer id if a pointer is lifted off
	 * the screen but other fingers are still touching the screen. Makes sure
	 * that neither of the two excluded pointers will be chosen.
	 * 
	 * @param ev
	 *            the event to fetch the pointer indices from
	 * @param exclude
	 *            the excluded pointer id
	 * @param exclude2
	 *            the excluded pointer index or -1
	 * @return the new pointer index inside the event or -1
	 */
	private int findNewPointerIndex(MotionEvent ev, int exclude, int exclude2) {
		// exclude is a pointer id, while exclude2 is already an index. Passing -1 for exclude2
		// excludes nothing, since no index is negative. Example: with three pointers, exclude at
		// index 0 and exclude2 = 1, index 2 is returned.
		int count = ev.getPointerCount();
		int pointerIndex = ev.findPointerIndex(exclude);
		for (int i = 0; i < count; i++) {
			if (i != exclude2 && i != pointerIndex) {
				return i;
			}
		}
		return -1;

	}


	/**
	 * Gets the span between the fingers of the current event.
	 * 
	 * @return span of the current finger difference
	 */
	private float getCurrSpan() {
		// -1 marks "not computed yet". A square root is never negative, so a real span cannot
		// equal it. updateStateByEvent sets it back to -1.
		if(mCurrSpan == -1) {
			// Measured on the current finger difference.
			mCurrSpan = (float) Math.sqrt(mCurrFingerDiffX * mCurrFingerDiffX + mCurrFingerDiffY * mCurrFingerDiffY);
		}
		return mCurrSpan;
	}

	/**
	 * Gets the span between the fingers of the previous event.
	 * 
	 * @return span of the previous finger difference
	 */
	private float getPrevSpan() {
		if(mPrevSpan == -1) {
			// Measured on the previous finger difference.
			mPrevSpan = (float) Math.sqrt(mPrevFingerDiffX * mPrevFingerDiffX + mPrevFingerDiffY * mPrevFingerDiffY);
		}
		return mPrevSpan;
	}

	/**
	 * Reset the state of the last gesture
	 */
	private void resetState() {
		// The events are returned to the MotionEvent pool and the fields nulled, so no later call
		// touches a recycled event.
		if (mPrevEvent != null) {
			mPrevEvent.recycle();
			mPrevEvent = null;
		}
		if (mCurrEvent != null) {
			mCurrEvent.recycle();
			mCurrEvent = null;
		}
		// Clearing mInvalidGesture here is what lets an ACTION_DOWN re-enable the detector after a
		// gesture was invalidated.
		mInProgress = false;
		mActivePointerId = -1;
		mActivePointerId2 = -1;
		mInvalidGesture = false;
	}

	/**
	 * Updates the state of the detector to the next event
	 * @param v the view receiving the event
	 * @param curr the new event
	 */
	private void updateStateByEvent(View v, MotionEvent curr) {
		// Precondition: mPrevEvent must be set, or findPointerIndex below throws. Every caller
		// obtains it first.
		final MotionEvent prev = mPrevEvent;

		// Reset mCurrEvent
		if (mCurrEvent != null) {
			mCurrEvent.recycle();
		}
		// A copy is kept because the incoming event may be reused after dispatch returns.
		mCurrEvent = MotionEvent.obtain(curr);

		// Initialize state variables
		mCurrSpan = -1;
		mPrevSpan = -1;
		// Derived values are reset to -1 and computed lazily by their getters.
		mScaleFactor = -1;
		mVector.set(0, 0);

		// Previous
		final int prevIndex0 = prev.findPointerIndex(mActivePointerId);
		final int prevIndex1 = prev.findPointerIndex(mActivePointerId2);
		// Current
		final int currIndex0 = curr.findPointerIndex(mActivePointerId);
		final int currIndex1 = curr.findPointerIndex(mActivePointerId2);

		// If either tracked finger is missing from either event, the gesture is invalidated.
		// onTouchEvent then ignores every event and returns false until the next ACTION_DOWN.
		if (prevIndex0 < 0 || prevIndex1 < 0 || currIndex0 < 0 || currIndex1 < 0) {
			mInvalidGesture = true;
			if (mInProgress) {
				mListener.onGestureEnd(v, this);
			}

			return;
		}

		final float px0 = prev.getX(prevIndex0);
		final float py0 = prev.getY(prevIndex0);
		final float px1 = prev.getX(prevIndex1);
		final float py1 = prev.getY(prevIndex1);
		final float cx0 = curr.getX(currIndex0);
		final float cy0 = curr.getY(currIndex0);
		final float cx1 = curr.getX(currIndex1);
		final float cy1 = curr.getY(currIndex1);

		final float currFingerDiffX = cx1 - cx0;
		final float currFingerDiffY = cy1 - cy0;
		
		/*
		 * The difference vector between the fingers doubles as
		 * significant "direction indicator"
		 */
		mVector.set(currFingerDiffX, currFingerDiffY);
		
		mPrevFingerDiffX = px1 - px0;
		mPrevFingerDiffY = py1 - py0;
		mCurrFingerDiffX = currFingerDiffX;
		mCurrFingerDiffY = currFingerDiffY;

		// The focus is the midpoint: fingers at x 100 and x 300 give mFocusX 200.
		mFocusX = cx0 + currFingerDiffX * 0.5f;
		mFocusY = cy0 + currFingerDiffY * 0.5f;
		// Pressures are summed over both fingers; the ACTION_MOVE filter compares these sums.
		mCurrPressure = curr.getPressure(currIndex0) + curr.getPressure(currIndex1);
		mPrevPressure = prev.getPressure(prevIndex0) + prev.getPressure(prevIndex1);
	}

	/**
	 * Returns the vector of the two fingers
	 * @return a NormalizedPointF object with the difference vector
	 */
	NormalizedPointF getVector() {
		return mVector;
	}

	/**
	 * Return the x coordinate of the focus point between the two pointers
	 * forming the gesture in progress.
	 * 
	 * @return x coordinate of the focus point in pixels.
	 */
	float getFocusX() {
		return mFocusX;
	}

	/**
	 * Return the y coordinate of the focus point between the two pointers
	 * forming the gesture in progress.
	 * 
	 * @return y coordinate of the focus point in pixels.
	 */
	float getFocusY() {
		return mFocusY;
	}

	/**
	 * Return the scaling factor from the previous event to the current
	 * event, the ratio of the current finger span to the previous one.
	 * 
	 * @return The current scaling factor.
	 */
	float getScaleFactor() {
		if(mScaleFactor == -1) {
			// Fingers moving from 100 px to 150 px apart give 1.5. Right after a gesture begins,
			// both events are the same and the factor is 1.
			mScaleFactor = getCurrSpan() / getPrevSpan();
		}		
		return mScaleFactor;
	}

	/**
	 * Accepts MotionEvents and dispatches events to a {@link GestureListener}
	 * when gestures occur.
	 * 
	 * @param v
	 *            the view receiving the event
	 * @param event
	 *            MotionEvent to examine.
	 * @return false if the current gesture has been invalidated, true otherwise.
	 */
	boolean onTouchEvent(View v, MotionEvent event) {
		final int action = event.getActionMasked();

		boolean handled = false;

		// reset state on down to start from scratch
		if(action == MotionEvent.ACTION_DOWN) {
			// This runs before the validity check, so a new first finger always starts from a
			// clean, valid state.
			resetState();
		}
			
		// check if gesture is valid
		if(!mInvalidGesture) {
			
			// gesture in progress
			if (mInProgress) {
				final GestureListener listener = mListener;
	
				switch (action) {
					// Final movement of one of the participating pointers
					case MotionEvent.ACTION_POINTER_UP:
						final int pointerCount = event.getPointerCount();
						final int actionIndex = event.getActionIndex();
						final int actionId = event.getPointerId(actionIndex);
	
						boolean gestureEnded = false;
						if ( pointerCount > 2) {
							// still more than two fingers active
							// check which finger left and find a replacement
							// if necessary
							if (actionId == mActivePointerId) {
									
								final int newPointerIndex = findNewPointerIndex(event, mActivePointerId2, actionIndex);
								if (newPointerIndex >= 0) {
									// Restarting with mPrevEvent equal to this event gives the new
									// finger pair a fresh baseline, with scale 1.
									listener.onGestureEnd(v, this);
									mActivePointerId = event.getPointerId(newPointerIndex);
									mActiveIsFirst = true;
									mPrevEvent.recycle();
									mPrevEvent = MotionEvent.obtain(event);
									updateStateByEvent(v, event);
									mInProgress = listener.onGestureBegin(v, this);
								}
								else {
									// no active "third" finger was found
									gestureEnded = true;
								}
							}
							else if (actionId
									== mActivePointerId2) {
								// let last pointer become main (this really
								// makes sense only in the case of 3 fingers)
								final int newPointerIndex = findNewPointerIndex(event, mActivePointerId, actionIndex);
								if (newPointerIndex >= 0) {
									listener.onGestureEnd(v, this);
									mActivePointerId2 = event.getPointerId(newPointerIndex);
									mActiveIsFirst = false;
									mPrevEvent.recycle();
									mPrevEvent = MotionEvent.obtain(event);
									updateStateByEvent(v, event);
									mInProgress = listener.onGestureBegin(v, this);
								}
								else {
									// no active "third" finger was found
									gestureEnded = true;
								}
							}
							// This runs for every lift while more than two fingers stay down,
							// including the lift of an untracked finger, and moves the baseline to
							// this event.
							mPrevEvent.recycle();
							mPrevEvent = MotionEvent.obtain(event);
							updateStateByEvent(v, event);
						} else {
							// only 2 fingers, so gesture ends now
							gestureEnded = true;
						}
	
						if (gestureEnded) {
							// ACTION_POINTER_UP still contains the lifting finger, so both tracked
							// ids are found here.
							updateStateByEvent(v, event);
	
							// Set the focus to the remaining finger
							int index = event.findPointerIndex(actionId == mActivePointerId ? mActivePointerId2 : mActivePointerId);
	
							// The focus moves to the finger that stays down, for onGestureEnd to
							// read.
							mFocusX = event.getX(index);
							mFocusY = event.getY(index);
							listener.onGestureEnd(v, this);
							resetState();
							// After the reset, the remaining finger is stored as the first
							// pointer, so a further finger down starts a new gesture through the
							// idle branch.
							mActivePointerId = event.getPointerId(index);
							mActiveIsFirst = true;
						}
						break;
	
					case MotionEvent.ACTION_MOVE:
						updateStateByEvent(v, event);
	
						// Only accept the event if our relative pressure is within
						// a certain limit. This can help filter shaky data as a
						// finger is lifted.
						if (mCurrPressure / mPrevPressure > 0.67f) {
							// Example: summed pressure falling from 1.0 to 0.6 gives a ratio of
							// 0.6, so the event is dropped and the listener is not called.
							final boolean updatePrevious = listener.onGestureUpdate(v, this);
							// A true result makes this event the baseline for the next values. A
							// false result keeps measuring from the last accepted event.
							if (updatePrevious) {
								mPrevEvent.recycle();
								mPrevEvent = MotionEvent.obtain(event);
							}
						}
						break;
	
					case MotionEvent.ACTION_CANCEL:
						listener.onGestureEnd(v, this);
						resetState();
						break;
	
					case MotionEvent.ACTION_UP:
						// last finger lifted
						resetState();
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// further finger pressed: restart the gesture with it as second pointer
						listener.onGestureEnd(v, this);
						// The ids are saved because resetState clears them.
						final int oldActiveId = mActivePointerId;
						final int oldActiveId2 = mActivePointerId2;
						resetState();
						mPrevEvent = MotionEvent.obtain(event);
						// The id selected by mActiveIsFirst survives, and the new finger becomes
						// the second pointer.
						mActivePointerId = mActiveIsFirst ? oldActiveId : oldActiveId2;
						mActivePointerId2 = event.getPointerId(event.getActionIndex());
						mActiveIsFirst = false;
						// Fallback when the kept finger is gone or is the new finger itself:
						// another pointer becomes the first.
						if (event.findPointerIndex(mActivePointerId) < 0 || mActivePointerId == mActivePointerId2) {
							mActivePointerId = event.getPointerId(findNewPointerIndex(event, mActivePointerId2, -1));
						}
						updateStateByEvent(v, event);
						mInProgress = listener.onGestureBegin(v, this);
						break;
				}
			}
			else {
				// no event in progress, wait for new event			
				switch (action) {
					// last finger lifted
					case MotionEvent.ACTION_UP:
						resetState();
						break;

					// first finger pressed
					case MotionEvent.ACTION_DOWN:
						// store the current active pointer
						mActivePointerId = event.getPointerId(0);
						// Only one pointer exists on ACTION_DOWN, so index 0 is the first finger.
						mActiveIsFirst = true;
						break;
						
					// second finger pressed
					case MotionEvent.ACTION_POINTER_DOWN:
						// clean up first, if necessary
						if (mPrevEvent != null) {
							mPrevEvent.recycle();
						}
						// The previous and current events are the same at begin, so the first
						// scale factor is 1.
						mPrevEvent = MotionEvent.obtain(event);
						
						final int actionIndex = event.getActionIndex();						
						final int activeIndex = event.findPointerIndex(mActivePointerId);
						mActivePointerId2 = event.getPointerId(actionIndex);

						// active pointer invalid or is first pressed pointer
						if (activeIndex < 0 || activeIndex == actionIndex) {
							// Only the new finger is excluded here, so the first other pointer is
							// chosen.
							mActivePointerId = event.getPointerId(findNewPointerIndex(event, mActivePointerId2, -1));
						}
						mActiveIsFirst = false;
						
						updateStateByEvent(v, event);
						
						// and start calculations
						mInProgress = mListener.onGestureBegin(v, this);
						break;
				}
			}
			// Every event reaching a valid detector counts as handled, whether or not it changed
			// any state.
			handled = true;
		}
		
		return handled;
	}
	
}
