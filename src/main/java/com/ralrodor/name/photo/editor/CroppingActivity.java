/*
 * Crops a user-outlined region out of an image loaded from the Uri in the "image_path" extra. On
 * first layout the ImageView is drawn into a view-sized bitmap that becomes the static workBitmap,
 * and the crop view takes its place on screen. Undo, redo, reset and rotate act on the crop view
 * and on the static SomeView fields. On confirm, a background job masks workBitmap with the
 * outline from SomeView.points, finds the box of the non-transparent pixels, and writes the
 * feathered result to croppedBitmap. It then finishes the activity on the main thread.
 */
package com.ralrodor.name.photo.editor;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import utils.BitmapLoader;

public class CroppingActivity extends AppCompatActivity {
    /**
     * Holds the crop job's subscription so that onDestroy can drop it; once dropped, onComplete no
     * longer calls setResult or finish.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static, so other screens can read it; at first it is the loaded image, then the view-sized
     * snapshot, then a rotated copy or the trimmed crop box.
     */
    public static Bitmap workBitmap;
    /**
     * Static output of applyCropMask, sized to the content box with feathered, transparent edges
     * outside the outline.
     */
    public static Bitmap croppedBitmap;
    /**
     * Bitmap as loaded from the Uri; rotateAndFit reads it only while SomeView.sourceBitmap is
     * null.
     */
    private Bitmap originalBitmap;
    private SomeView cropView;

    private ProgressBar progressBar;
    private LinearLayout undoLayout;
    private LinearLayout redoLayout;
    private LinearLayout resetLayout;
    private LinearLayout rotateLayout;

    /**
     * This trims workBitmap to the box of its opaque pixels, found by findContentBounds. maxX and
     * maxY are taken one past its inclusive bounds, so the last opaque column and row are kept.
     */
    private void trimTransparentBorders() {
        try {
            int minX = 0;
            int minY = 0;
            int maxX = workBitmap.getWidth();
            int maxY = workBitmap.getHeight();

            // Bounds come back inclusive, for example {10, 20, 109, 219}, so maxX becomes 110 and
            // the trimmed size is 100 by 200.
            int[] bounds = findContentBounds(workBitmap);
            if (bounds.length == 4) {
                minX = bounds[0];
                minY = bounds[1];
                maxX = bounds[2] + 1;
                maxY = bounds[3] + 1;
            }
            // When findContentBounds finds no box, for example on a fully transparent bitmap, the
            // box stays the whole bitmap, so the copy is no smaller than the source.
            if (maxX > minX && maxY > minY) {
                int trimmedWidth = maxX - minX;
                int trimmedHeight = maxY - minY;

                Bitmap trimmedBitmap = null;
                try {
                    // Each fallback uses fewer bytes per pixel; the result is copied back to a
                    // mutable ARGB_8888 bitmap below either way.
                    trimmedBitmap = Bitmap.createBitmap(trimmedWidth, trimmedHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    try {
                        trimmedBitmap = Bitmap.createBitmap(trimmedWidth, trimmedHeight, Bitmap.Config.ARGB_4444);
                    } catch (OutOfMemoryError e2) {
                        trimmedBitmap = Bitmap.createBitmap(trimmedWidth, trimmedHeight, Bitmap.Config.RGB_565);
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }

                Canvas canvas = new Canvas(trimmedBitmap);
                Matrix matrix = new Matrix();
                // Shifting by the box's top-left corner lands pixel (minX, minY) at (0, 0), so
                // only the box fits on the new canvas.
                matrix.setTranslate(-minX, -minY);
                canvas.drawBitmap(workBitmap, matrix, null);
                // A mutable ARGB_8888 copy keeps workBitmap in one config whichever fallback was
                // used.
                workBitmap = trimmedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every pixel with getPixel and returns the inclusive box {minX, minY, maxX, maxY} of
     * all pixels whose alpha is not zero.
     */
    private int[] findContentBounds(Bitmap bmp) {
        int x;
        int y;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // The mins start at the size and the maxes at 0, so the first opaque pixel sets all four.
        int minX = bmp.getWidth();
        int minY = bmp.getHeight();
        int maxX = 0;
        int maxY = 0;

        // Find the bounding box of the non-transparent pixels
        for (x = 0; x < width; x++) {
            for (y = 0; y < height; y++) {
                int pixel = bmp.getPixel(x, y);
                if (Color.alpha(pixel) != 0) {
                    if (x < minX) minX = x;
                    if (y < minY) minY = y;
                    if (x > maxX) maxX = x;
                    if (y > maxY) maxY = y;
                }
            }
        }

        // Check if bounds are valid
        if (maxX > minX && maxY > minY) {
            return new int[] { minX, minY, maxX, maxY };
        } else {
            // An empty array comes back when no pixel is opaque, and also when the opaque pixels
            // share one column or one row, since the checks above use strict greater-than.
            return new int[0];
        }
    }

    /**
     * Emits one empty string and completes, which gives the crop chain exactly one item to map on
     * the io thread.
     */
    private Observable<String> emptyObservable() {
        return Observable.just("");
    }

    /**
     * bounds holds {minX, minY, maxX, maxY} as returned by findContentBounds. The output size is
     * maxX - minX by maxY - minY, so the pixel at the max edge is not included.
     */
    private void applyCropMask(int[] bounds) {
        try {
            // Empty bounds mean findContentBounds found nothing, so the activity closes without
            // setting a result.
            if (bounds.length == 0) {
                finish();
                return;
            }
            int minX = bounds[0];
            int minY = bounds[1];
            int maxX = bounds[2];
            int maxY = bounds[3];

            int width = maxX - minX;
            int height = maxY - minY;

            // Example: bounds {100, 50, 400, 350} give a 300 by 300 output.
            croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(croppedBitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // A radius of 25 softens the outline's edge, so the kept pixels fade out at the border
            // instead of ending sharply.
            paint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));

            Path trimPath = new Path();

            for (int i = 0, z = SomeView.points.size(); i < z; i++) {
                Point pathPoints = SomeView.points.get(i);
                // The points are moved in place into the box's coordinates, so with minX 100 and
                // minY 50, point (150, 80) becomes (50, 30); the shared list stays shifted
                // afterwards.
                pathPoints.x -= minX;
                pathPoints.y -= minY;
            }

            if (SomeView.points.size() > 0) {
                for (int i = 0; i < SomeView.points.size(); i++) {
                    if (i == 0) {
                        trimPath.moveTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
                    } else {
                        trimPath.lineTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
                    }
                }
            } else {
                // With no outline, the whole output rectangle is kept.
                trimPath.moveTo(0, 0);
                trimPath.lineTo(maskCanvas.getWidth(), 0);
                trimPath.lineTo(maskCanvas.getWidth(), maskCanvas.getHeight());
                trimPath.lineTo(0, maskCanvas.getHeight());
            }

            trimPath.close();

            maskCanvas.drawPath(trimPath, paint);
            // SRC_IN keeps the drawn image only where the blurred path already left alpha, scaled
            // by that alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(workBitmap, -minX, -minY, paint);

            try {
                // workBitmap becomes the same box, without the mask.
                Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                maskCanvas = new Canvas(tempBitmap);
                maskCanvas.drawBitmap(workBitmap, -minX, -minY, null);
                workBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError e2) {
                // If this runs out of memory, workBitmap keeps its old size while croppedBitmap is
                // already set.
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRotateClick(View view) {
        try {
            rotateLayout.setBackgroundColor(ContextCompat.getColor(CroppingActivity.this.getApplicationContext(), R.color.options_selected_bg));
            // The angle builds up across clicks because rotateAndFit rotates the stored
            // SomeView.sourceBitmap, not originalBitmap, once that field is set.
            Bitmap rotateBitmap = rotateAndFit(originalBitmap, 90);
            if (rotateBitmap != null) {
                workBitmap = rotateBitmap;
                cropView.invalidate();
                // The highlight is cleared only on success, so after a null result the button
                // stays highlighted while the toast shows.
                rotateLayout.setBackgroundColor(ContextCompat.getColor(CroppingActivity.this.getApplicationContext(), R.color.transparent));
            } else
                Toast.makeText(getApplicationContext(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onResetClick(View view) {
        try {
            resetLayout.setBackgroundColor(ContextCompat.getColor(CroppingActivity.this.getApplicationContext(), R.color.options_selected_bg));
            if (cropView != null) {
                cropView.reset();
                cropView.invalidate();
            }
            resetLayout.setBackgroundColor(ContextCompat.getColor(CroppingActivity.this.getApplicationContext(), R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUndoClick(View view) {
        try {
            undoLayout.setBackgroundColor(ContextCompat.getColor(CroppingActivity.this.getApplicationContext(), R.color.options_selected_bg));
            // Any undo can leave something to redo, so redo is made clickable again here.
            redoLayout.setClickable(true);
            if (cropView != null) {
                cropView.undo();
                cropView.invalidate();
            }
            undoLayout.setBackgroundColor(ContextCompat.getColor(CroppingActivity.this.getApplicationContext(), R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRedoClick(View view) {
        try {
            // The stack is checked before redoing, so a click that finds it empty turns redo off
            // until the next undo.
            if (SomeView.redoStack.size() == 0) {
                redoLayout.setClickable(false);
            } else {
                redoLayout.setBackgroundColor(ContextCompat.getColor(CroppingActivity.this.getApplicationContext(), R.color.options_selected_bg));
                if (cropView != null) {
                    cropView.redo();
                }
                redoLayout.setBackgroundColor(ContextCompat.getColor(CroppingActivity.this.getApplicationContext(), R.color.transparent));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCropOkClick(View view) {
        try {
            // one crop only: a second run would shift the shared points again
            view.setClickable(false);
            cropView.invalidate();
            cropAndFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the io scheduler. Every failure is caught and the method always returns "", so the
     * observer always reaches onComplete and the activity finishes, with RESULT_OK unless
     * applyCropMask found nothing to crop and finished it first.
     */
    private String cropInBackground(String value) {
        try {
            int[] bounds = findContentBounds(createMaskedBitmap());
            applyCropMask(bounds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void cropAndFinish() {
        try {
            // The work runs on Schedulers.io() and the result is handled on the main thread; the
            // observer's callbacks run in order onStart, onNext, onComplete.
            disposables.add(emptyObservable()
                    .map(value -> cropInBackground(value))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        protected void onStart() {
                            // onStart runs on the subscribing thread, here the click handler on
                            // the main thread, so the progress bar shows before the work begins.
                            if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);
                            super.onStart();
                        }

                        @Override
                        public void onError(Throwable t) {
                        }

                        @Override
                        public void onNext(String s) {

                        }

                        @Override
                        public void onComplete() {
                            try {
                                if (progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
                                // already finished by applyCropMask when there was nothing to crop
                                if (!isFinishing()) setResult(RESULT_OK);
                                // Called even when the activity is already finishing; the result
                                // is set only in the normal case.
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Output of computeScaledSize, read by rotateAndFit right after the call.
     */
    private float scaledWidth, scaledHeight;
    /**
     * The ImageView's measured size, set in the layout listener; rotateAndFit uses it as the size
     * of every rotated frame.
     */
    private int viewWidth, viewHeight;

    /**
     * Fits the image inside maxWidth by maxHeight along the side that meets the view's edge first.
     * For example, a 2000x1000 image in a 1080x1500 view gives aspectRatio 2, so the result is
     * 1080x540, and a 1200x1000 image in a 1500x1000 view gives 1200x1000. An image of the view's
     * own shape fills it.
     */
    public void computeScaledSize(float originalWidth, float originalHeight, int maxWidth, int maxHeight) {
        // Calculate the aspect ratio of the original image
        float aspectRatio = originalWidth / originalHeight;
        // Division by a zero size gives infinity or NaN, not an exception; for example, maxHeight
        // 0 takes the second branch and sets both sizes to 0, and both sizes 0 fall through to the
        // last branch.
        try {
            // Determine the new dimensions while maintaining the aspect ratio
            if (aspectRatio > (float) maxWidth / maxHeight) {
                scaledWidth = maxWidth;
                scaledHeight = scaledWidth / aspectRatio;
            } else if (aspectRatio < (float) maxWidth / maxHeight) {
                scaledHeight = maxHeight;
                scaledWidth = (float) (scaledHeight * aspectRatio);
            } else {
                scaledWidth = maxWidth;
                scaledHeight = maxHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit slides are the reverse of the entry pair set in onCreate.
        overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.croped_activity);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            System.gc();
            cropView = findViewById(R.id.some_view);
            progressBar = findViewById(R.id.progress_bar);

            // The extra is read as a Uri string, not a file path; without it getString returns
            // null.
            String imagePath = getIntent().getExtras().getString("image_path");
            Uri uri = Uri.parse(imagePath);
            originalBitmap = BitmapLoader.load(getApplicationContext(), uri);

            ImageView imageView = findViewById(R.id.iv);

            imageView.setImageBitmap(originalBitmap);
            // Runs once after the ImageView is measured, then removes itself, so the snapshot is
            // taken only once.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {

                            Bitmap viewBitmap = null;
                            try {
                                // Sized to the view, not to the image, so workBitmap's coordinates
                                // match the on-screen layout of the image.
                                viewBitmap = Bitmap.createBitmap(
                                        imageView.getMeasuredWidth(),
                                        imageView.getMeasuredHeight(),
                                        Bitmap.Config.ARGB_8888);
                            } catch (OutOfMemoryError e) {
                                try {
                                    viewBitmap = Bitmap.createBitmap(
                                            imageView.getMeasuredWidth(),
                                            imageView.getMeasuredHeight(),
                                            Bitmap.Config.ARGB_4444);
                                } catch (Exception | OutOfMemoryError e2) {
                                    // The last fallback has no catch of its own, so a failure here
                                    // leaves this callback.
                                    viewBitmap = Bitmap.createBitmap(
                                            imageView.getMeasuredWidth(),
                                            imageView.getMeasuredHeight(),
                                            Bitmap.Config.RGB_565);
                                    e2.printStackTrace();
                                }
                                e.printStackTrace();
                            }

                            // Stored so that rotateAndFit can draw rotated images in this same
                            // view-sized frame.
                            viewWidth = imageView.getMeasuredWidth();
                            viewHeight = imageView.getMeasuredHeight();

                            Canvas canvas = new Canvas(viewBitmap);
                            // Draws the ImageView as laid out, so the snapshot holds the image at
                            // its displayed scale and position, with empty view area left
                            // transparent in the ARGB_8888 case.
                            imageView.draw(canvas);

                            workBitmap = viewBitmap;
                            imageView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            // The ImageView is hidden only after the snapshot, so the crop view
                            // takes over once workBitmap is ready.
                            imageView.setVisibility(View.GONE);
                            cropView.setVisibility(View.VISIBLE);

                        }
                    });
            // Runs before the layout listener fires, so until the first layout workBitmap is the
            // full-size loaded image.
            workBitmap = originalBitmap;
            System.gc();
            final LinearLayout cropOk = findViewById(R.id.crop_ok);
            undoLayout = findViewById(R.id.crop_undo);
            redoLayout = findViewById(R.id.crop_redo);
            resetLayout = findViewById(R.id.crop_reset);
            rotateLayout = findViewById(R.id.crop_rotate);

            rotateLayout.setOnClickListener(view -> onRotateClick(view));
            resetLayout.setOnClickListener(view -> onResetClick(view));
            undoLayout.setOnClickListener(view -> onUndoClick(view));
            redoLayout.setOnClickListener(view -> onRedoClick(view));
            cropOk.setOnClickListener(view -> onCropOkClick(view));

            if (cropView != null) {
                cropView.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the subscription means a crop still running cannot call finish or setResult
        // after destruction.
        disposables.clear();
        if (SomeView.sourceBitmap != null) {
            try {
                // Freed and cleared, so the next rotateAndFit copies from a fresh bitmap instead
                // of using this one.
                SomeView.sourceBitmap.recycle();
                SomeView.sourceBitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a bitmap the size of workBitmap that keeps workBitmap's pixels inside the blurred
     * outline and is transparent elsewhere; cropInBackground measures its opaque box.
     */
    protected Bitmap createMaskedBitmap() {
        if (SomeView.points.size() == 0) {
            // With no outline the whole image is kept, so its transparent margins are trimmed
            // first; this changes workBitmap before the mask is sized.
            trimTransparentBorders();
        }
        // The mask uses workBitmap's own config, so the fallback configs used earlier carry
        // through.
        Bitmap mask = Bitmap.createBitmap(workBitmap.getWidth(), workBitmap.getHeight(), workBitmap.getConfig());
        Canvas maskCanvas = new Canvas(mask);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With a radius of 100 the soft edge can reach past the drawn outline, so the box found
        // from this mask can be wider than the points alone.
        paint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));

        Path trimPath = new Path();

        if (SomeView.points.size() > 0) {
            for (int i = 0; i < SomeView.points.size(); i++) {
                if (i == 0) {
                    trimPath.moveTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
                } else {
                    trimPath.lineTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
                }
            }
        } else {
            // A full rectangle keeps every pixel, so only workBitmap's own alpha shapes the
            // bounds.
            trimPath.moveTo(0, 0);
            trimPath.lineTo(maskCanvas.getWidth(), 0);
            trimPath.lineTo(maskCanvas.getWidth(), maskCanvas.getHeight());
            trimPath.lineTo(0, maskCanvas.getHeight());
        }

        trimPath.close();

        maskCanvas.drawPath(trimPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn at (0, 0) because the points are already in workBitmap's coordinates here;
        // applyCropMask shifts them later.
        maskCanvas.drawBitmap(workBitmap, 0, 0, paint);
        return mask;
    }

    /**
     * Rotates the stored source by angle, scales it to fit the view size, and centers it on a
     * transparent view-sized bitmap; returns null only when no source could be made.
     */
    public Bitmap rotateAndFit(Bitmap bitmap, float angle) {
        // The bitmap argument is copied only on the first call; after that it is ignored until
        // onDestroy clears the field.
        if (SomeView.sourceBitmap == null && bitmap != null) {
            try {
                // A mutable ARGB_8888 copy, falling back to RGB_565 if that copy throws.
                SomeView.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                SomeView.sourceBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The rotated bitmap replaces the stored source, so four 90-degree calls bring the image
        // back to its start.
        if (SomeView.sourceBitmap != null) {
            // Rotate the bitmap
            SomeView.sourceBitmap = Bitmap.createBitmap(SomeView.sourceBitmap, 0, 0, SomeView.sourceBitmap.getWidth(), SomeView.sourceBitmap.getHeight(), matrix, true);
            // Calculate the scaled dimensions
            computeScaledSize(SomeView.sourceBitmap.getWidth(), SomeView.sourceBitmap.getHeight(), viewWidth, viewHeight);

            // Scale the rotated bitmap
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(SomeView.sourceBitmap, (int) scaledWidth, (int) scaledHeight, true);

            // Create a new bitmap with the desired size
            Bitmap newSizeBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

            // Draw the scaled bitmap onto the new bitmap
            Canvas canvas = new Canvas(newSizeBitmap);
            // Shifting right by one halves the leftover space; for a 1080x1500 view and a
            // 1000x1500 image, x is 40 and y is 0.
            canvas.drawBitmap(scaledBitmap, (canvas.getWidth() - scaledBitmap.getWidth()) >> 1, (canvas.getHeight() - scaledBitmap.getHeight()) >> 1, null);
            return newSizeBitmap;
        } else
            return null;
    }
}
