/*
 * Abstract ImageView base for frame-based animations. Subclasses supply each successive frame
 * through getNext. The base holds a frame count starting at 1, a current count starting at 0,
 * three public matrices and an enabled flag.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public abstract class FrameAnimationView extends ImageView {

	protected boolean mEnabled;
	protected int mNoOfFrames = 1;
	protected int mCount = 0;

	public Matrix mMatrix = new Matrix();
	public Matrix mSavedMatrix = new Matrix();
	public Matrix mTempMatrix = new Matrix();

	public FrameAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// -- properties --------------------------------------------------------------------------------------------------

	public int getCount() {
		return mCount;
	}

	public int getNoOfFrames() {
		return mNoOfFrames;
	}
	
	public void setOpacity(float opacity) {
		// Delegates to the view alpha, where 0 is transparent and 1 is opaque.
		setAlpha(opacity);
	}

	
	// -- implementation ----------------------------------------------------------------------------------------------

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	
	@Override
	public void setEnabled(boolean enabled) {
			// Only stores the flag; View's own enabled state is left unchanged because super is
			// not called.
			mEnabled = enabled;
	}
	
	
	public abstract Bitmap getNext();
}
