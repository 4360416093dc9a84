/*
 * Each frame draws a 270 degree arc from the current angle, round-capped, with a stroke a tenth of
 * the view's shorter side and inset by that width. While the view is shown, drawing advances the
 * angle and requests the next frame; once hidden, no further frame is requested.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An indeterminate spinner: an arc turning while the view is shown. */
public class SpinView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float degreesPerFrame = 6f;
    private float angle;

    public SpinView(Context context) {
        this(context, null);
    }

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFF757575);
    }

    /** 1 is the normal speed; 2 turns twice as fast. */
    public void setAnimationSpeed(float speed) {
        degreesPerFrame = 6f * speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, angle, 270f, false, paint);
        if (isShown()) {
            // At the default 6 degrees per frame a full turn takes 60 frames; the modulo keeps the
            // angle below 360.
            angle = (angle + degreesPerFrame) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
