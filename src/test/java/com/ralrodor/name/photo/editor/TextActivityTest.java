package com.ralrodor.name.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.name.photo.editor.custom_gallery.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextActivityTest {
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private TextActivity activity;

    /** Starts as DesignActivity does, with "AB" in letter set 0, and waits for the filter list. */
    private void start(boolean horizontal) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra("text_count", 2).putExtra("text_type", 0).putExtra("text", "AB").putExtra("text_style", horizontal);
        activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.filters_recycle);
        waitFor(() -> list.getChildCount() > 0);
    }

    /** Add Image, then the gallery answers with a 64x64 photo: red left half, blue right half. */
    private void pickPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, 32, 64);
        canvas.drawColor(RED);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.add_image_constraint_layout).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("img_uri", Uri.fromFile(file).toString()));
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The letter view as drawn on screen (colour filter included) at point (x, y) of its mask. */
    private int shown(int x, int y) {
        ImageView view = activity.findViewById(R.id.image_division2_first_frame_1);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        float[] point = {x + 0.5f, y + 0.5f};
        view.getImageMatrix().mapPoints(point);
        return screen.getPixel((int) point[0], (int) point[1]);
    }

    private Bitmap letter() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_division2_first_frame_1)).getDrawable()).getBitmap();
    }

    /** One finger at x, or two at x and x2, all at height 20. */
    private void touch(View view, int action, float... x) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[x.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x[i];
            at[i].y = 20;
            at[i].pressure = 1;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void waitForProgress() throws InterruptedException {
        View progress = activity.findViewById(R.id.progress_bar);
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void photoShowsThroughTheLetterAndDragMovesIt() throws Exception {
        start(true);
        pickPhoto();
        // (26,20) lies inside the stroke of the A mask, (0,0) outside it
        assertEquals(RED, letter().getPixel(26, 20));
        assertEquals(0, Color.alpha(letter().getPixel(0, 0)));
        View top = activity.findViewById(R.id.image_division2_second_frame_corner);
        touch(top, MotionEvent.ACTION_DOWN, 100);
        touch(top, MotionEvent.ACTION_MOVE, 90);
        touch(top, MotionEvent.ACTION_UP, 90);
        assertEquals(BLUE, letter().getPixel(26, 20));
        assertEquals(0, Color.alpha(letter().getPixel(0, 0)));
    }

    @Test
    public void pinchScalesAboutTheFingersMidpoint() throws Exception {
        start(true);
        pickPhoto();
        View top = activity.findViewById(R.id.image_division2_second_frame_corner);
        touch(top, MotionEvent.ACTION_DOWN, 30);
        touch(top, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 50);
        touch(top, MotionEvent.ACTION_MOVE, 20, 60);
        // twice the size about x 40: x 26 now shows the photo's x 33 (blue), x 40 stays
        assertEquals(BLUE, letter().getPixel(26, 20));
        assertEquals(BLUE, letter().getPixel(40, 20));
    }

    @Test
    public void filterChangesThePhotoAndNormalRestoresIt() throws Exception {
        start(true);
        pickPhoto();
        assertEquals(RED, shown(26, 20));
        click(R.id.effects_constraint_layout);
        RecyclerView list = activity.findViewById(R.id.filters_recycle);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForProgress();
        assertNotEquals(RED, shown(26, 20));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForProgress();
        assertEquals(RED, shown(26, 20));
    }

    @Test
    public void brightnessSliderBrightensThePhoto() throws Exception {
        start(true);
        pickPhoto();
        click(R.id.effects_constraint_layout);
        click(R.id.show_edit_relative_layout);
        View slider = activity.findViewById(R.id.brightness_seekBar);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.9f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.9f);
        int pixel = shown(26, 20);
        assertEquals(255, Color.red(pixel));
        assertTrue(Color.green(pixel) > 150 && Color.blue(pixel) > 150);
    }

    @Test
    public void nextOnEachLetterReturnsAStripOfTheLetters() throws Exception {
        for (boolean horizontal : new boolean[]{true, false}) {
            TextActivity.resultBitmap = null;
            start(horizontal);
            pickPhoto();
            click(R.id.next_constraint_layout);
            waitForProgress();
            assertFalse(activity.isFinishing());
            click(R.id.next_constraint_layout);
            waitFor(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(horizontal ? 600 : 300, TextActivity.resultBitmap.getWidth());
            assertEquals(horizontal ? 300 : 600, TextActivity.resultBitmap.getHeight());
        }
    }

    @Test
    public void nextBeforeAPhotoAsksForOne() throws Exception {
        start(true);
        click(R.id.next_constraint_layout);
        assertEquals("Please Add The Image", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
