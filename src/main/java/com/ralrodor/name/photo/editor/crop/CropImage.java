/*
 * Loads the photo named by the image-path extra and lets the user frame a crop box over it in
 * CropView. CropView keeps the box in bitmap pixels and maps it to the screen by a fit scale and
 * offset recomputed on each draw and touch. The box's aspect comes from the aspectX and aspectY
 * extras. Saving reads the box as a whole-pixel rectangle, writes that part of the bitmap as a
 * JPEG to a fixed cache file and returns its path; a failed load ends the screen at once.
 */
package com.ralrodor.name.photo.editor.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralrodor.name.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.BitmapLoader;

/**
 * Square (or any aspect) crop: shows the photo under a box of aspectX:aspectY that the user drags
 * and resizes by its corners. OK writes the box's pixels to a JPEG and returns its path as
 * image-path; cancel or back returns RESULT_CANCELED.
 */
public class CropImage extends ActivityHost {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        // A missing extra or a bitmap that fails to load finishes the screen at once, before any
        // layout is set.
        bitmap = path == null ? null : BitmapLoader.load(getApplicationContext(), Uri.parse(path));
        if (bitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.crop_image);
        cropView = findViewById(R.id.crop_view);
        // Missing aspect extras default to 0, which leaves the box free.
        cropView.setImage(bitmap, getIntent().getIntExtra("aspectX", 0), getIntent().getIntExtra("aspectY", 0));
        findViewById(R.id.crop_discard).setOnClickListener(view -> finish());
        findViewById(R.id.crop_save).setOnClickListener(this::save);
    }

    private void save(View button) {
        // Disabled so a second tap cannot start a second save; it is enabled again only on
        // failure.
        button.setEnabled(false);
        // The box is read here, before the work block, so later drags cannot change what is saved.
        Rect box = cropView.getCropRect();
        // The file has a fixed name in the cache directory, so each save replaces the last.
        File file = new File(getCacheDir(), "cropped_image.jpg");
        BitmapUtils.runWithProgress(this, null, getString(R.string.saving), () -> {
            boolean saved = false;
            try (FileOutputStream out = new FileOutputStream(file)) {
                saved = Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height())
                        .compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException | OutOfMemoryError e) {
                e.printStackTrace();
            }
            // Copied to an effectively final local so the posted lambda can read it.
            boolean done = saved;
            // Posted to the main looper, so setResult, finish, the toast and the button change run
            // on the main thread whatever thread ran the block.
            handler.post(() -> {
                if (done) {
                    setResult(RESULT_OK, new Intent().putExtra("image-path", file.getPath()));
                    finish();
                } else {
                    Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    button.setEnabled(true);
                }
            });
        }, handler);
    }

    /** Draws the photo fitted to the view, dims it outside the crop box and moves or resizes the box. */
    public static class CropView extends View {
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** The box in bitmap pixels. */
        private final RectF box = new RectF();
        /** How near a corner, in view pixels, a touch grabs it. */
        private final float handle;
        private Bitmap bitmap;
        /** Width over height of the box; 0 leaves it free. */
        private float aspect;
        /**
         * scale and offsetX/offsetY map bitmap pixels to view pixels as view = offset + bitmap *
         * scale; they are set by fit().
         */
        private float scale, offsetX, offsetY;
        /**
         * lastX/lastY hold the previous touch in bitmap pixels, and anchorX/anchorY the corner
         * held fixed while resizing.
         */
        private float lastX, lastY, anchorX, anchorY;
        private boolean moving, resizing;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            float density = getResources().getDisplayMetrics().density;
            handle = 24 * density;
            dimPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
        }

        /** Starts with the largest box of the aspect, shrunk to 80 % and centred. */
        void setImage(Bitmap bitmap, int aspectX, int aspectY) {
            this.bitmap = bitmap;
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            aspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0;
            // Example: a 4000x3000 bitmap at 1:1 gives w = h = 3000 and a 2400 square box from
            // (800, 300) to (3200, 2700). With a free aspect the box is 3200x2400 from (400, 300).
            float w = aspect == 0 ? width : Math.min(width, height * aspect);
            float h = aspect == 0 ? height : w / aspect;
            box.set((width - w * 0.8f) / 2, (height - h * 0.8f) / 2, (width + w * 0.8f) / 2, (height + h * 0.8f) / 2);
            invalidate();
        }

        /** The box in whole bitmap pixels, inside the bitmap, keeping the aspect. */
        Rect getCropRect() {
            int w = Math.round(box.width());
            // Height comes from the rounded width so the aspect survives rounding, and it is
            // capped by the bitmap height. Left and top are then pulled in so the rect ends inside
            // the bitmap; for example, left 3200.6 with w 800 in a 4000 wide bitmap rounds to 3201
            // and is pulled to 3200.
            int h = Math.min(aspect == 0 ? Math.round(box.height()) : Math.round(w / aspect), bitmap.getHeight());
            int left = Math.min(Math.round(box.left), bitmap.getWidth() - w);
            int top = Math.min(Math.round(box.top), bitmap.getHeight() - h);
            return new Rect(left, top, left + w, top + h);
        }

        private void fit() {
            // Fit-centre: the smaller ratio keeps the whole bitmap visible, and the offsets centre
            // it in the leftover space.
            scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
            offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) return;
            fit();
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Four bands dim everything outside the box: full-width strips above and below it,
            // then strips to its left and right between its top and bottom.
            canvas.drawRect(0, 0, width, box.top, dimPaint);
            canvas.drawRect(0, box.bottom, width, height, dimPaint);
            canvas.drawRect(0, box.top, box.left, box.bottom, dimPaint);
            canvas.drawRect(box.right, box.top, width, box.bottom, dimPaint);
            canvas.restore();
            // The frame is drawn after restore, in view pixels, so its stroke and the handle
            // circles keep their dp size whatever the scale.
            float left = offsetX + box.left * scale;
            float top = offsetY + box.top * scale;
            float right = offsetX + box.right * scale;
            float bottom = offsetY + box.bottom * scale;
            canvas.drawRect(left, top, right, bottom, framePaint);
            for (float x : new float[]{left, right}) {
                for (float y : new float[]{top, bottom}) canvas.drawCircle(x, y, handle / 3, framePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) return false;
            fit();
            // Touches are turned into bitmap pixels so they compare directly with box.
            float x = (event.getX() - offsetX) / scale;
            float y = (event.getY() - offsetY) / scale;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // reach is the 24 dp grab distance in bitmap pixels; for example, handle 72 px
                    // at scale 0.25 gives 288.
                    float reach = handle / scale;
                    boolean nearLeft = Math.abs(x - box.left) < reach;
                    boolean nearRight = Math.abs(x - box.right) < reach;
                    boolean nearTop = Math.abs(y - box.top) < reach;
                    boolean nearBottom = Math.abs(y - box.bottom) < reach;
                    // A grabbed corner resizes the box about the opposite corner.
                    resizing = (nearLeft || nearRight) && (nearTop || nearBottom);
                    // The anchor is the corner opposite the grabbed one; it is set even when no
                    // corner is grabbed, but only resizing uses it.
                    anchorX = nearLeft ? box.right : box.left;
                    anchorY = nearTop ? box.bottom : box.top;
                    moving = !resizing && box.contains(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (moving) {
                        box.offset(x - lastX, y - lastY);
                        // After the move, shifts the box back inside the bitmap: a right edge at
                        // 4100 in a 4000 wide bitmap gives an offset of -100.
                        box.offset(Math.max(0, -box.left) - Math.max(0, box.right - bitmap.getWidth()),
                                Math.max(0, -box.top) - Math.max(0, box.bottom - bitmap.getHeight()));
                    } else if (resizing) {
                        resize(x, y);
                    }
                    invalidate();
                    break;
                default:
                    // Up, cancel and pointer events end both a move and a resize.
                    moving = resizing = false;
                    break;
            }
            lastX = x;
            lastY = y;
            // A down outside the box and its corners returns false, so the rest of that gesture is
            // not delivered here.
            return moving || resizing;
        }

        /** Spans the box from the anchor towards (x, y), within the bitmap and at least a handle wide. */
        private void resize(float x, float y) {
            // The side of the anchor the finger is on decides where the box lies, so dragging past
            // the anchor flips the box to the other side.
            boolean leftward = x < anchorX;
            boolean upward = y < anchorY;
            float roomX = leftward ? anchorX : bitmap.getWidth() - anchorX;
            float roomY = upward ? anchorY : bitmap.getHeight() - anchorY;
            // The box is at least two handles (48 dp) across on screen, unless that much room is
            // not left, and never reaches past the bitmap edge on the finger's side.
            float least = 2 * handle / scale;
            float w = Math.min(Math.max(Math.abs(x - anchorX), least), roomX);
            float h = Math.min(Math.max(Math.abs(y - anchorY), least), roomY);
            if (aspect > 0) {
                // With an aspect, the larger of the two spans wins so the box reaches the finger,
                // capped so the matching height still fits roomY. Example at 1:1, anchor (1000,
                // 1000), finger (1600, 1300) in a 4000x3000 bitmap: w = 600 and h = 300; w stays
                // 600 under the cap min(3000, 2000), so h = 600.
                w = Math.min(Math.max(w, h * aspect), Math.min(roomX, roomY * aspect));
                h = w / aspect;
            }
            box.set(leftward ? anchorX - w : anchorX, upward ? anchorY - h : anchorY,
                    leftward ? anchorX : anchorX + w, upward ? anchorY : anchorY + h);
        }
    }
}
