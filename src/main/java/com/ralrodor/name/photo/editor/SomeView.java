/*
 * points and redoStack are static, so every instance shares them and they outlive the view until
 * reset clears them. Drawing paints the work bitmap at the view's origin, then joins all recorded
 * points in order into one dashed white path, so each stroke's end is joined to the next stroke's
 * start. strokeStarts belongs to one instance, so undo reaches only strokes drawn or redone
 * through this view.
 */
package com.ralrodor.name.photo.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The hand-crop canvas: draws CroppingActivity.workBitmap and records the finger's trace, in view
 * coordinates, into points. Each touch from down to up is one stroke; undo takes back the last
 * stroke onto redoStack, and redo puts it back.
 */
public class SomeView extends View {
    public static final List<Point> points = new ArrayList<>();
    public static final Stack<List<Point>> redoStack = new Stack<>();
    /** The rotation source of CroppingActivity.rotateAndFit; it owns and recycles it. */
    public static Bitmap sourceBitmap;
    /** Index in points where each stroke starts. */
    private final List<Integer> strokeStarts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public SomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);
        paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (CroppingActivity.workBitmap != null) {
            canvas.drawBitmap(CroppingActivity.workBitmap, 0, 0, null);
        }
        // rewind empties the path but keeps its storage for reuse, since the path is rebuilt on
        // every frame.
        path.rewind();
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (i == 0) path.moveTo(point.x, point.y);
            else path.lineTo(point.x, point.y);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The new stroke begins at the next point index, and any redo history is dropped
                // once fresh drawing starts.
                strokeStarts.add(points.size());
                redoStack.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                // Samples batched since the last event go in first, in time order, before the
                // event's own position below.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    points.add(new Point((int) event.getHistoricalX(i), (int) event.getHistoricalY(i)));
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                // Other actions, such as a second pointer or a cancel, add no point and are not
                // consumed.
                return false;
        }
        // Down, each move and up all end with the event's current position, so a bare tap records
        // two points.
        points.add(new Point((int) event.getX(), (int) event.getY()));
        invalidate();
        return true;
    }

    public void undo() {
        if (strokeStarts.isEmpty()) return;
        // The last start index is removed and the sublist from it to the end is that stroke;
        // clearing the sublist removes those points from points itself.
        List<Point> stroke = points.subList(strokeStarts.remove(strokeStarts.size() - 1), points.size());
        // Copied before the clear, since the sublist is a view onto points.
        redoStack.push(new ArrayList<>(stroke));
        stroke.clear();
        invalidate();
    }

    public void redo() {
        if (redoStack.isEmpty()) return;
        // The restored stroke starts at the current end, so a later undo takes back exactly that
        // stroke.
        strokeStarts.add(points.size());
        points.addAll(redoStack.pop());
        invalidate();
    }

    public void reset() {
        points.clear();
        redoStack.clear();
        strokeStarts.clear();
        invalidate();
    }
}
