/*
 * Holds a dot count, a selected index and a progress fraction; each setter stores its values and
 * asks for a redraw. Measuring asks for four radii of width per dot and four radii of height, and
 * drawing centres that row, paints every dot grey, then paints one filled dot between the selected
 * dot and the next.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page; the selected dot is filled, and while a page is being dragged the
 * fill moves toward the next dot.
 */
public class PageIndicatorView extends View {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;
    private float offset;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0x66000000);
        selectedPaint.setColor(0xFF3F51B5);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        selection = position;
        offset = 0f;
        invalidate();
    }

    public void setProgress(int position, float progress) {
        selection = position;
        offset = progress;
        invalidate();
    }

    /**
     * Four density-independent pixels: at density 3 a dot has a 12 px radius and a 48 px slot.
     */
    private float radius() {
        return 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a slot four radii wide, leaving two radii of gap between neighbouring
        // dots.
        int width = Math.round(count * radius() * 4);
        int height = Math.round(radius() * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no dots the floorMod calls below would divide by zero.
        if (count == 0) {
            return;
        }
        float r = radius();
        float step = r * 4;
        // Centre of the first dot: the row is centred in the view and each centre sits half a slot
        // into its slot.
        float left = (getWidth() - count * step) / 2f + step / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, r, dotPaint);
        }
        // Past the last dot the fill wraps to the first, as the looping pager does.
        float from = left + Math.floorMod(selection, count) * step;
        float to = left + Math.floorMod(selection + 1, count) * step;
        // Moves linearly between the two centres: selection 1 with offset 0.5 puts the fill midway
        // between dots 1 and 2.
        canvas.drawCircle(from + (to - from) * offset, y, r, selectedPaint);
    }
}
