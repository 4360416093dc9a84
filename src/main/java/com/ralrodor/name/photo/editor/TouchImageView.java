/*
 * Shows its drawable scaled to fit and centred, with a separate zoom matrix on top for pinch zoom
 * and one-finger panning. Every change, whether from the scale detector, a pan, a new image or a
 * size change, goes through applyMatrix. That method rebuilds the fit from the current sizes, adds
 * the zoom, then shifts the zoom so the image stays centred or covers the view. zoom mirrors the
 * scale held in zoomMatrix and decides whether the parent may take the touch.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image, zooms it with a pinch (1x to 4x) and, while zoomed, pans it
 * with one finger inside the image's edges. Unzoomed, it leaves swipes to its parent (a pager).
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total zoom to 1..4 and turns it back into a step factor. At zoom 3.5,
                // a detector factor of 1.5 would give 5.25, so the step is 4 / 3.5 and zoom ends
                // at 4.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // While the superclass constructor runs, this class's fields are not yet set, so a
        // drawable set from there skips the reset.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Asked on every event, so the parent pager can take swipes only while the image is at 1x.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // The last point is updated even when not panning, so a pan after a pinch starts
                // without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on the pan from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        return true;
    }

    /** Fits the image in the view, applies the zoom and keeps the zoomed image over the view. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        // Skips before layout or for a drawable with no intrinsic size; onSizeChanged and
        // setImageDrawable call it again later.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(image, view, Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        matrix.mapRect(image);
        // Example with a 1000 px wide view: an image spanning 50 to 2050 gets dx = max(min(0,
        // -50), 1000 - 2050) = -50, closing the left gap. An image spanning -1500 to 500 gets
        // max(0, 500) = 500, closing the right gap.
        float dx = image.width() <= getWidth() ? view.centerX() - image.centerX()
                : Math.max(Math.min(0, -image.left), getWidth() - image.right);
        float dy = image.height() <= getHeight() ? view.centerY() - image.centerY()
                : Math.max(Math.min(0, -image.top), getHeight() - image.bottom);
        // The shift also goes into zoomMatrix, so the clamp holds for later pans and zooms.
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
