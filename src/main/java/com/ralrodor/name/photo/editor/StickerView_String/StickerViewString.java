/*
 * Keeps an ordered list of stickers, each placed by its own Matrix, and draws them over the
 * children, plus a frame with corner handles for the selected one. A touch is tested first against
 * the selected sticker's handles, then against the stickers from the topmost down; the hit sticker
 * is moved to the end of the list and selected. Each gesture snapshots the sticker's matrix and
 * the touch geometry at its start, and every move rebuilds the matrix from that snapshot. When the
 * gesture ends, the listener hears of a move, or of a scale and a rotation, only if at least one
 * move was applied.
 */
package com.ralrodor.name.photo.editor.StickerView_String;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import stickers.Sticker;

// Holds the stickers placed over the design. One finger drags the touched sticker, two fingers scale
// and rotate the selected one. The selected sticker shows a frame with handles at its corners:
// delete (top left), flip (top right), scale and rotate by dragging (bottom right) and, when the view
// is editable and the sticker has text, edit (bottom left).
public class StickerViewString extends FrameLayout {

    public interface StickerListener {
        void onStickerEdit(Sticker sticker);

        void onStickerAdded(Sticker sticker);

        void onStickerRemoved(Sticker sticker);

        void onStickerMoved(Sticker sticker);

        void onStickerSelected(Sticker sticker);

        void onStickerRotated(Sticker sticker);

        void onStickerScaled(Sticker sticker);

        void onStickerFlipped(Sticker sticker);
    }

    /**
     * Gesture modes: NONE ignores moves, DRAG follows one finger, PINCH follows two fingers, and
     * HANDLE follows one finger on the scale handle about the sticker's centre.
     */
    private static final int NONE = 0, DRAG = 1, PINCH = 2, HANDLE = 3;
    /**
     * Handle numbers double as corner indexes into corners(): handle h sits at c[2*h], c[2*h+1],
     * so DELETE is top left, FLIP top right, SCALE bottom right and EDIT bottom left, and GLYPHS
     * must keep the same order.
     */
    private static final int DELETE = 0, FLIP = 1, SCALE = 2, EDIT = 3;
    // Handle glyphs as line segments in a unit box, in corner order: delete X, flip <|>, scale
    // double arrow, edit pencil.
    private static final float[][] GLYPHS = {
            {-1, -1, 1, 1, -1, 1, 1, -1},
            {0, -1, 0, 1, -0.3f, -0.6f, -1, 0, -1, 0, -0.3f, 0.6f, 0.3f, -0.6f, 1, 0, 1, 0, 0.3f, 0.6f},
            {-1, 1, 1, -1, 1, -1, 0.2f, -1, 1, -1, 1, -0.2f, -1, 1, -0.2f, 1, -1, 1, -1, 0.2f},
            {-0.7f, 0.3f, 0.5f, -0.9f, -0.3f, 0.7f, 0.9f, -0.5f, 0.5f, -0.9f, 0.9f, -0.5f,
                    -0.7f, 0.3f, -1, 1, -0.3f, 0.7f, -1, 1}};

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glyphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle circle radius, 12 dp in pixels; a touch within 1.5 times it (18 dp) of a corner hits
     * that handle.
     */
    private final float radius;
    /**
     * startMatrix, start, pivot, startDistance and startAngle hold the state at the start of the
     * current gesture, and onMove measures everything against them.
     */
    private final Matrix startMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF pivot = new PointF();
    private StickerListener listener;
    private Sticker selected;
    /**
     * The sticker last sent to onStickerEdit, kept until resetPending removes it.
     */
    private Sticker pending;
    private boolean showControls = true;
    private boolean editable;
    private int mode = NONE;
    private float startDistance;
    private float startAngle;
    /**
     * Set by any applied move, so a plain tap ends without a moved, scaled or rotated callback.
     */
    private boolean changed;

    public StickerViewString(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setShadowLayer(density, 0, 0, 0xFF000000);
        handlePaint.setColor(0xE0333333);
        glyphPaint.setColor(0xFFFFFFFF);
        glyphPaint.setStrokeWidth(2 * density);
        glyphPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void refresh() {
        invalidate();
    }

    // A new sticker is shrunk to fit the view if it is larger, centred, and selected.
    public void addSticker(Sticker sticker) {
        float width = sticker.getWidth(), height = sticker.getHeight();
        // Example: in a 1080x1920 view, a 2160x1000 sticker gets min(1, min(0.5, 1.92)) = 0.5.
        // Smaller stickers keep scale 1, and so does every sticker before layout, while the view
        // size is zero.
        float scale = getWidth() > 0 && getHeight() > 0 ? Math.min(1, Math.min(getWidth() / width, getHeight() / height)) : 1;
        sticker.getMatrix().setScale(scale, scale);
        // Centres the scaled size: the 1080x500 result above gets an offset of (0, 710). setScale
        // first replaces any matrix the sticker brought with it.
        sticker.getMatrix().postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        stickers.add(sticker);
        selected = sticker;
        showControls = true;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    // Removes the sticker last handed to onStickerEdit, so the edited copy added next replaces it.
    public void resetPending() {
        if (pending != null) {
            stickers.remove(pending);
            if (selected == pending) {
                selected = null;
            }
            pending = null;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            // Stickers are drawn in list order, so later ones cover earlier ones. The flip mirrors
            // about the sticker's own centre inside its matrix, so its frame and hit box do not
            // change.
            canvas.concat(sticker.getMatrix());
            if (sticker.isFlipped()) {
                canvas.scale(-1, 1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
            }
            sticker.draw(canvas);
            canvas.restore();
        }
        if (showControls && selected != null) {
            float[] c = corners(selected);
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5],
                    c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, framePaint);
            for (int h = DELETE; h <= EDIT; h++) {
                // The edit handle is drawn only when hasEdit allows it, and onDown checks the same
                // condition, so a hidden handle cannot be hit.
                if (h != EDIT || hasEdit()) {
                    float x = c[2 * h], y = c[2 * h + 1], s = radius * 0.4f;
                    canvas.drawCircle(x, y, radius, handlePaint);
                    // The glyph is cloned so the shared table stays unchanged. Even entries are x
                    // and odd entries are y, each scaled by s (0.4 of the radius) and moved to the
                    // corner; for example, the unit point (-1, 1) becomes (x - s, y + s).
                    float[] g = GLYPHS[h].clone();
                    for (int i = 0; i < g.length; i++) {
                        g[i] = g[i] * s + (i % 2 == 0 ? x : y);
                    }
                    canvas.drawLines(g, glyphPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event.getX(), event.getY());
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to PINCH even mid-drag, pivoting about the two fingers'
                // midpoint at that moment; a third finger is ignored.
                if (selected != null && event.getPointerCount() == 2) {
                    mode = PINCH;
                    startMatrix.set(selected.getMatrix());
                    pivot.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // DRAG reports a move, while PINCH and HANDLE both report a scale and a rotation.
                // Lifting one of two pinch fingers also ends the gesture, so the finger left on
                // the screen moves nothing until a new touch.
                if (changed && listener != null) {
                    if (mode == DRAG) {
                        listener.onStickerMoved(selected);
                    } else {
                        listener.onStickerScaled(selected);
                        listener.onStickerRotated(selected);
                    }
                }
                changed = false;
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(float x, float y) {
        // Handles are tested before sticker bodies, so a handle lying over another sticker still
        // wins.
        mode = NONE;
        if (showControls && selected != null) {
            float[] c = corners(selected);
            for (int h = DELETE; h <= EDIT; h++) {
                if (distance(x, y, c[2 * h], c[2 * h + 1]) <= radius * 1.5f && (h != EDIT || hasEdit())) {
                    onHandle(h, x, y);
                    return true;
                }
            }
        }
        // Walks from the end of the list, the topmost drawn, mapping the touch through the inverse
        // matrix into the sticker's own width-by-height box, so rotated and scaled stickers are
        // hit by their real outline.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            Matrix inverse = new Matrix();
            sticker.getMatrix().invert(inverse);
            float[] p = {x, y};
            inverse.mapPoints(p);
            if (p[0] >= 0 && p[1] >= 0 && p[0] <= sticker.getWidth() && p[1] <= sticker.getHeight()) {
                // Moving the hit sticker to the end brings it to the front of the drawing order.
                stickers.remove(i);
                stickers.add(sticker);
                selected = sticker;
                showControls = true;
                // A sticker that is not movable is still selected, but it starts no drag.
                if (sticker.isMovable()) {
                    mode = DRAG;
                    startMatrix.set(sticker.getMatrix());
                    start.set(x, y);
                }
                if (listener != null) {
                    listener.onStickerSelected(sticker);
                }
                invalidate();
                return true;
            }
        }
        // An empty spot is left to the views below (the canvas deselects on click).
        selected = null;
        invalidate();
        // Returning false for ACTION_DOWN means this view gets no further events of the gesture.
        return false;
    }

    private void onHandle(int handle, float x, float y) {
        Sticker sticker = selected;
        if (handle == DELETE) {
            stickers.remove(sticker);
            selected = null;
            if (listener != null) {
                listener.onStickerRemoved(sticker);
            }
        } else if (handle == FLIP) {
            sticker.setFlipped(!sticker.isFlipped());
            if (listener != null) {
                listener.onStickerFlipped(sticker);
            }
        } else if (handle == SCALE) {
            // For the scale handle the pivot is the centre of the box, the midpoint of corners 0
            // and 2, and the start distance and angle are measured from it to the finger.
            mode = HANDLE;
            startMatrix.set(sticker.getMatrix());
            float[] c = corners(sticker);
            pivot.set((c[0] + c[4]) / 2, (c[1] + c[5]) / 2);
            startDistance = distance(pivot.x, pivot.y, x, y);
            startAngle = angle(pivot.x, pivot.y, x, y);
        } else {
            pending = sticker;
            if (listener != null) {
                listener.onStickerEdit(sticker);
            }
        }
        invalidate();
    }

    private void onMove(MotionEvent event) {
        if (selected == null || mode == NONE) {
            return;
        }
        Matrix matrix = selected.getMatrix();
        // The matrix is rebuilt from the start snapshot on every move, so each delta counts from
        // the gesture start and deltas do not compound.
        matrix.set(startMatrix);
        if (mode == DRAG) {
            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
        } else {
            float x0 = pivot.x, y0 = pivot.y, x1 = event.getX(), y1 = event.getY();
            if (mode == PINCH) {
                if (event.getPointerCount() < 2) {
                    return;
                }
                x0 = event.getX(0);
                y0 = event.getY(0);
                x1 = event.getX(1);
                y1 = event.getY(1);
            }
            // Scale is the ratio of the current span to the start span, and rotation is the change
            // in angle, both about the fixed pivot. Example: with the finger 100 px from the
            // centre at the start and 150 px now, 30 degrees further round, the sticker scales by
            // 1.5 and turns 30 degrees.
            float scale = distance(x0, y0, x1, y1) / startDistance;
            matrix.postScale(scale, scale, pivot.x, pivot.y);
            matrix.postRotate(angle(x0, y0, x1, y1) - startAngle, pivot.x, pivot.y);
        }
        changed = true;
        invalidate();
    }

    private boolean hasEdit() {
        // Needs selected to be non-null, and both callers check that first.
        return editable && selected.getText() != null;
    }

    // The sticker's corners on the view, clockwise from its top left: x0,y0 .. x3,y3.
    private static float[] corners(Sticker sticker) {
        float w = sticker.getWidth(), h = sticker.getHeight();
        // Corner order is top left, top right, bottom right, bottom left, the same order as the
        // handle constants.
        float[] c = {0, 0, w, 0, w, h, 0, h};
        sticker.getMatrix().mapPoints(c);
        return c;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // Angle of the line from the first point to the second, in degrees from -180 to 180, with
        // y growing downwards as on screen.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
