/*
 * Robolectric tests that drive the hand-crop screen (CroppingActivity) and the square crop screen
 * (CropImage) with synthetic touches and button clicks, then check the result code and the pixels
 * of the cut. handCrop and squareCrop build each screen from an intent and idle the main looper,
 * so the view has its size before the test reads it. stroke turns a flat list of x, y pairs into
 * one down, move, up gesture, and render draws a view into a bitmap for pixel checks. The
 * hand-crop tests share state through the static SomeView.points, SomeView.sourceBitmap and
 * CroppingActivity.croppedBitmap fields, which is why handCrop clears sourceBitmap before each
 * start.
 */
package com.ralrodor.name.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.ralrodor.name.photo.editor.crop.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The hand crop (CroppingActivity) and the square crop (CropImage), started as DesignActivity starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CroppingTest {
    private CroppingActivity handCrop(Uri photo) throws Exception {
        // Starting a second screen in one test, as the no-trace test does, never destroys the
        // first, so the static is cleared here by hand before the new photo is read.
        SomeView.sourceBitmap = null; // as the last crop screen's onDestroy leaves it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CroppingActivity.class)
                .putExtra("image_path", photo.toString());
        CroppingActivity activity = Robolectric.buildActivity(CroppingActivity.class, intent).setup().get();
        // Runs the work the screen posted during setup, so the caller can measure and touch a
        // laid-out view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** One touch from down to up through the given x, y pairs. */
    private static void stroke(View view, int... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Index 0 is DOWN and the last pair is UP, everything between is MOVE; (l, t, r, t, r,
            // b) sends DOWN, MOVE, UP. A single pair sends only DOWN and never lifts.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event time is the down time plus the array index, so the events stay in order a few
            // milliseconds apart.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0));
        }
    }

    private static Bitmap render(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void handCropTracesUndoesRedoesResetsAndCutsTheTrace() throws Exception {
        CroppingActivity activity = handCrop(TestPhotos.uri(100, 100));
        View view = activity.findViewById(R.id.some_view);
        // The photo is square and fitted into the view: trace a square inset by a tenth of its side.
        int side = Math.min(view.getWidth(), view.getHeight());
        // Centres the fitted square and insets it by a tenth: a 400 by 600 view gives side 400, l
        // = 0 + 40 = 40, t = 100 + 40 = 140, then r = 360 and b = 460.
        int l = (view.getWidth() - side) / 2 + side / 10, t = (view.getHeight() - side) / 2 + side / 10;
        int r = l + side * 8 / 10, b = t + side * 8 / 10;
        stroke(view, l, t, r, t, r, b);
        // The first stroke covers the top and right edges; its point count is the undo target
        // below.
        int firstStroke = SomeView.points.size();
        stroke(view, r, b, l, b, l, t);
        int whole = SomeView.points.size();
        assertTrue(whole > firstStroke);
        // Undo must drop exactly the second stroke's points, and redo must bring all of them back.
        activity.findViewById(R.id.crop_undo).performClick();
        assertEquals(firstStroke, SomeView.points.size());
        activity.findViewById(R.id.crop_redo).performClick();
        assertEquals(whole, SomeView.points.size());
        // The last point of the second stroke ends at the top-left corner, showing redo restores
        // points in order.
        assertEquals(new Point(l, t), SomeView.points.get(whole - 1));
        // After reset there is nothing left for redo to bring back, so the list stays empty.
        activity.findViewById(R.id.crop_reset).performClick();
        activity.findViewById(R.id.crop_redo).performClick();
        assertEquals(0, SomeView.points.size());

        stroke(view, l, t, r, t, r, b, l, b, l, t);
        activity.findViewById(R.id.crop_ok).performClick();
        // OK finishes the screen once the cut is done, so the test waits for finishing instead of
        // checking right after the click.
        TestPhotos.waitUntilFinished(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = CroppingActivity.croppedBitmap;
        // The crop shifts the trace into the cut's coordinates: its first point is the top left corner.
        Point corner = SomeView.points.get(0);
        // The cut starts a tenth into the photo, so offsets of side/5 and side*6/10 land at 0.3
        // and 0.7 of the photo width, which the asserts expect to be red and blue.
        assertEquals(Color.RED, cropped.getPixel(corner.x + side / 5, corner.y + side * 4 / 10));
        assertEquals(Color.BLUE, cropped.getPixel(corner.x + side * 6 / 10, corner.y + side * 4 / 10));
        // Pixels at the cut's own corners lie outside the traced outline, so they must be fully
        // transparent.
        assertEquals(0, Color.alpha(cropped.getPixel(0, 0)));
        assertEquals(0, Color.alpha(cropped.getPixel(cropped.getWidth() - 1, cropped.getHeight() - 1)));
    }

    @Test
    public void handCropRotatesTheShownImageAQuarter() throws Exception {
        CroppingActivity activity = handCrop(TestPhotos.uri(100, 100));
        View view = activity.findViewById(R.id.some_view);
        // d is a quarter of the shorter view side: a 400 by 600 view samples (100, 300) and (300,
        // 300) before the turn.
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2, d = Math.min(cx, cy) / 2;
        Bitmap shown = render(view);
        assertEquals(Color.RED, shown.getPixel(cx - d, cy));
        assertEquals(Color.BLUE, shown.getPixel(cx + d, cy));
        activity.findViewById(R.id.crop_rotate).performClick();
        shown = render(view);
        // After one rotate press the red left half shows on top and the blue right half below, a
        // quarter turn clockwise.
        assertEquals(Color.RED, shown.getPixel(cx, cy - d));
        assertEquals(Color.BLUE, shown.getPixel(cx, cy + d));
    }

    @Test
    @Config(qualifiers = "land")
    public void rotatedTallPhotoFitsAWideScreenWhole() throws Exception {
        // Landscape qualifiers make the view wide while the 100 by 120 photo is tall.
        CroppingActivity activity = handCrop(TestPhotos.uri(100, 120));
        View view = activity.findViewById(R.id.some_view);
        activity.findViewById(R.id.crop_rotate).performClick();
        Bitmap shown = render(view);
        int cx = view.getWidth() / 2, h = view.getHeight();
        // as tall as the view, with empty sides
        assertEquals(0, Color.alpha(shown.getPixel(2, h / 2)));
        assertEquals(Color.RED, shown.getPixel(cx, 2));
        assertEquals(Color.BLUE, shown.getPixel(cx, h - 3));
    }

    private static Uri png(Bitmap photo) throws Exception {
        // PNG keeps the alpha channel, so transparent areas of the photo survive the trip through
        // the file.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Without a trace the whole photo is kept; a trace over fully transparent pixels leaves
     * nothing to cut, so the screen cancels.
     */
    @Test
    public void okWithoutATraceKeepsAllTheContentAndATraceOverNoContentCancels() throws Exception {
        // transparent but for a red top-left and a blue bottom-right quarter
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 50, 50, paint);
        paint.setColor(Color.BLUE);
        new Canvas(photo).drawRect(50, 50, 100, 100, paint);
        CroppingActivity activity = handCrop(png(photo));
        activity.findViewById(R.id.crop_ok).performClick();
        TestPhotos.waitUntilFinished(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = CroppingActivity.croppedBitmap;
        int w = cropped.getWidth(), h = cropped.getHeight();
        // Colour thresholds rather than exact values allow for the blending that scaling adds.
        assertTrue(reddish(cropped.getPixel(w / 4, h / 4)));
        assertTrue(Color.blue(cropped.getPixel(w * 3 / 4, h * 3 / 4)) > 200);

        // a trace round the middle of a wholly transparent photo: nothing to cut
        activity = handCrop(png(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        View view = activity.findViewById(R.id.some_view);
        int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
        stroke(view, cx - 10, cy - 10, cx + 10, cy - 10, cx + 10, cy + 10, cx - 10, cy + 10, cx - 10, cy - 10);
        activity.findViewById(R.id.crop_ok).performClick();
        // the crop itself calls finish(), so wait for onComplete, which hides the progress bar
        View progress = activity.findViewById(R.id.progress_bar);
        // Polls for at most 1000 times 10 ms, sleeping for background work and idling the looper
        // for posted callbacks.
        for (int i = 0; i < 1000 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // Nothing was cut, so the result is a cancel and not OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Runs CropImage as DesignActivity does (1:1), applies the gesture, presses OK and decodes the cut. */
    private Bitmap squareCrop(boolean dragLeft) throws Exception {
        // A 200 by 100 photo with a 1:1 aspect, so the crop box can be at most as high as the
        // photo and must be square.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", TestPhotos.uri(200, 100).toString())
                .putExtra("scale", true).putExtra("aspectX", 1).putExtra("aspectY", 1);
        CropImage activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.findViewById(R.id.crop_view);
        if (dragLeft) {
            int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
            // Drags from the view centre to its left edge in two moves, pulling the box toward the
            // red half.
            stroke(view, cx, cy, cx - view.getWidth() / 4, cy, cx - view.getWidth() / 2, cy);
        }
        activity.findViewById(R.id.crop_save).performClick();
        TestPhotos.waitUntilFinished(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The cut comes back as a file path in the result's "image-path" extra and is decoded from
        // that file.
        Bitmap cut = BitmapFactory.decodeStream(new FileInputStream(shadow.getResultIntent().getStringExtra("image-path")));
        assertEquals(cut.getWidth(), cut.getHeight());
        return cut;
    }

    private static boolean reddish(int color) {
        // Strong red with little blue; scaled edges blend, so exact colour equality would be too
        // strict.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void squareCropReturnsTheBoxAndMovingItChangesTheCut() throws Exception {
        Bitmap centred = squareCrop(false);
        int w = centred.getWidth();
        // The centred box straddles the middle, so its left edge shows red and its right edge
        // blue.
        assertTrue(reddish(centred.getPixel(2, w / 2)));
        assertTrue(Color.blue(centred.getPixel(w - 3, w / 2)) > 200);
        Bitmap moved = squareCrop(true);
        // After the drag even the box's right edge is red, so the box has moved into the left
        // half.
        assertTrue(reddish(moved.getPixel(moved.getWidth() - 3, moved.getHeight() / 2)));
    }
}
