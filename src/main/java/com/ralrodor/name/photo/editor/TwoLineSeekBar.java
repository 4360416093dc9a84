package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider drawn as two lines: the whole track, and over it the part from the start value to the
 * current value. Dragging sets the value in steps and reports it.
 */
public class TwoLineSeekBar extends View {

    public interface OnSeekChangeListener {
        /** The new value and the value before it. */
        void onValueChanged(float value, float previous);

        /** The value when a drag begins and the start value of the range. */
        void onStartTracking(float value, float start);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults are 0..100 in steps of 1. max must exceed min, since xOf divides by max - min.
     */
    private float min, max = 100, start, step = 1, value;
    private OnSeekChangeListener listener;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the value back to the start value. */
    public void reset() {
        setValue(start);
    }

    /**
     * The value starts at start, clamped into the range. Only the value is clamped; start is drawn
     * where it falls.
     */
    public void setRange(int min, int max, int start, float step) {
        this.min = min;
        this.max = max;
        this.start = start;
        this.step = step;
        setValue(start);
    }

    /** Sets the value, kept inside the range, without telling the listener. */
    public void setValue(float value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float xOf(float v) {
        // Linear map onto the padded width. With padding 10 each side, width 220 and range 0..100,
        // the value 50 lands at 10 + 200 * 0.5 = 110.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (v - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * density);
        // The bright line runs from start in either direction, so values below start light up
        // leftwards.
        canvas.drawLine(xOf(start), y, xOf(value), y, paint);
        canvas.drawCircle(xOf(value), y, 8 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Clamping pins drags past either end to min or max. A zero width gives min.
        float fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (event.getX() - getPaddingLeft()) / width));
        // Rounds to the nearest step counted from min. With 0..100 and step 5, a fraction of 0.43
        // gives round(8.6) * 5 = 45. setValue clamps a last step that passes max.
        float touched = min + Math.round(fraction * (max - min) / step) * step;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTracking(value, start);
                }
                // fall through: the press itself moves the value
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The listener hears only real changes, so holding still fires nothing.
                if (touched != value) {
                    float previous = value;
                    setValue(touched);
                    if (listener != null) {
                        listener.onValueChanged(value, previous);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
