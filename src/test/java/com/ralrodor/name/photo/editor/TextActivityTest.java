/*
 * Drives TextActivity on a fixed-size screen with real drawing: each test starts it for the
 * two-letter text "AB", answers its gallery request with a two-colour photo, then clicks, touches
 * or waits and checks pixels of the letter bitmap or of the drawn view. The photo's red-to-blue
 * boundary is the marker: the edge helpers walk the letter bitmap to find it and map it to screen
 * pixels through the view's image matrix, so drags and pinches are measured by how far that
 * boundary moves. start must run before pickPhoto, and pickPhoto before any edge, shown or touch
 * call, since only pickPhoto sets fingerY. Background work is waited out by advancing the main
 * looper until the filter list fills or the progress bar is gone.
 */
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps really draw. The qualifiers fix the screen at 411x891 dp with
 * 3 px per dp, so the screen is 1233 px wide, and the hard-coded finger positions such as 460 or
 * 700 depend on that size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TextActivityTest {
    /**
     * The photo's two colours; the pixel checks compare exact opaque values, which survive because
     * the photo is saved as lossless PNG.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    /** A row of the A's mask through its crossbar, where the photo's red part meets its blue part. */
    private static final int ROW = 850;
    /**
     * Replaced on each start call, so a loop that starts twice works on the newer activity.
     */
    private TextActivity activity;
    /** The screen height of ROW, where the fingers touch. */
    private float fingerY;

    /** Starts as DesignActivity does, with "AB" in letter set 0, and waits for the filter list. */
    private void start(boolean horizontal) throws InterruptedException {
        // Granted on the application before the activity is built, so the activity sees it from
        // its first lifecycle call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra("text_count", 2).putExtra("text_type", 0).putExtra("text", "AB").putExtra("text_style", horizontal);
        // setup() takes the activity through create, start and resume and attaches its window, so
        // its views are laid out and can be measured.
        activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.filters_recycle);
        // The filter list gets its items only after looper work; later tests click positions 0 and
        // 1 of it.
        waitFor(() -> list.getChildCount() > 0);
    }

    /** Add Image, then the gallery answers with a 64x64 photo: blue, with a red 32x46 top-left corner. */
    private void pickPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        Canvas canvas = new Canvas(photo);
        // The clip limits drawColor to x 0..31 and y 0..45, so only that corner turns red and the
        // rest stays blue.
        canvas.clipRect(0, 0, 32, 46);
        canvas.drawColor(RED);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value and is lossless, so the decoded colours stay exactly
            // RED and BLUE.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.add_image_constraint_layout).performClick();
        // The click must have started the gallery, and that intent is needed to route the answer
        // back.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Delivers onActivityResult with the file URI as a string under "img_uri", the key the
        // gallery also uses for its answer.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("img_uri", Uri.fromFile(file).toString()));
        // Only the y matters: every simulated finger sits at the screen height of mask row ROW,
        // after the photo has set the image matrix.
        fingerY = onScreen(0, ROW)[1];
    }

    private float[] onScreen(float x, float y) {
        // Adding 0.5 aims at the pixel centre, so the later (int) cast lands back in the same
        // pixel; with an identity matrix, (500, 850) maps to (500.5, 850.5) and is read at (500,
        // 850).
        float[] point = {x + 0.5f, y + 0.5f};
        ((ImageView) activity.findViewById(R.id.image_division2_first_frame_1)).getImageMatrix().mapPoints(point);
        return point;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of a 10 ms real sleep plus 20 ms of looper time; the sleep lets
        // background threads progress while the paused main looper is stepped by hand.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Half a second of looper time lets the click's posted work and animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The letter view as drawn on screen (colour filter included) at point (x, y) of its mask. */
    private int shown(int x, int y) {
        ImageView view = activity.findViewById(R.id.image_division2_first_frame_1);
        // Drawing the whole view into a new bitmap includes any colour filter set on the view,
        // which reading the drawable's bitmap would miss.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        float[] point = onScreen(x, y);
        return screen.getPixel((int) point[0], (int) point[1]);
    }

    /** The screen x where the photo turns from red to blue along ROW of the shown letter. */
    private float edge() {
        return edge(0, 1, 0)[0];
    }

    /** The screen y where the photo turns from red to blue down column 500 of the shown letter, from ROW. */
    private float edgeBelow() {
        return edge(500, 0, 1)[1];
    }

    /** The screen point where the photo turns from red to blue, stepping (dx, dy) from (x, ROW) of the shown letter. */
    private float[] edge(int x, int dx, int dy) {
        Bitmap letter = letter();
        int y = ROW;
        // No bound: if no blue pixel lies on the path, getPixel throws once the coordinates leave
        // the bitmap.
        while (letter.getPixel(x, y) != BLUE) {
            x += dx;
            y += dy;
        }
        // Two steps back must be red, which proves the boundary found is red-to-blue; stepping
        // right from x 0 first crosses transparent pixels outside the A, then red.
        assertEquals(RED, letter.getPixel(x - 2 * dx, y - 2 * dy));
        return onScreen(x, y);
    }

    private Bitmap letter() {
        // The cast requires the view's drawable to be a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_division2_first_frame_1)).getDrawable()).getBitmap();
    }

    /** One finger at x, or two at x and x2, all at the height of ROW. */
    private void touch(View view, int action, float... x) {
        // Pointer ids 0 and 1 follow the order of the x values given.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[x.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x[i];
            at[i].y = fingerY;
            at[i].pressure = 1;
        }
        // Down and event times are 0 and x/y precision 1; the remaining fields (meta, button,
        // device, edge flags, source, flags) are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void waitForProgress() throws InterruptedException {
        View progress = activity.findViewById(R.id.progress_bar);
        // The progress bar going GONE marks the end of the work it covers.
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void photoShowsThroughTheLetterAndDragMovesIt() throws Exception {
        start(true);
        pickPhoto();
        // the letter is about as wide as the screen; its corner (0,0) lies outside the A
        assertEquals(1233, letter().getWidth(), 100);
        assertEquals(0, Color.alpha(letter().getPixel(0, 0)));
        float before = edge();
        View top = activity.findViewById(R.id.image_division2_second_frame_corner);
        // A one-finger drag from x 700 to 580 moves 120 px left.
        touch(top, MotionEvent.ACTION_DOWN, 700);
        touch(top, MotionEvent.ACTION_MOVE, 580);
        touch(top, MotionEvent.ACTION_UP, 580);
        // The boundary must follow the finger the same 120 px left, within 8 px.
        assertEquals(before - 120, edge(), 8);
        // After the move, the corner outside the A must still be transparent.
        assertEquals(0, Color.alpha(letter().getPixel(0, 0)));
    }

    @Test
    public void pinchScalesAboutTheFingersMidpoint() throws Exception {
        start(true);
        pickPhoto();
        View top = activity.findViewById(R.id.image_division2_second_frame_corner);
        float before = edge(), beforeY = edgeBelow();
        touch(top, MotionEvent.ACTION_DOWN, 460);
        // ACTION_POINTER_DOWN with index 1 shifted into the action's index bits marks the finger
        // at 540 as the new one.
        touch(top, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 460, 540);
        touch(top, MotionEvent.ACTION_MOVE, 420, 580);
        // twice the size about the fingers' midpoint (500, fingerY): both edges move twice as far from it
        assertEquals(500 + 2 * (before - 500), edge(), 8);
        assertEquals(fingerY + 2 * (beforeY - fingerY), edgeBelow(), 8);
    }

    @Test
    public void filterChangesThePhotoAndNormalRestoresIt() throws Exception {
        start(true);
        pickPhoto();
        // Point (500, ROW) is in the photo's red part before any filter.
        assertEquals(RED, shown(500, ROW));
        click(R.id.effects_constraint_layout);
        RecyclerView list = activity.findViewById(R.id.filters_recycle);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForProgress();
        assertNotEquals(RED, shown(500, ROW));
        // Position 0 must bring back the unfiltered red.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForProgress();
        assertEquals(RED, shown(500, ROW));
    }

    @Test
    public void brightnessSliderBrightensThePhoto() throws Exception {
        start(true);
        pickPhoto();
        click(R.id.effects_constraint_layout);
        click(R.id.show_edit_relative_layout);
        View slider = activity.findViewById(R.id.brightness_seekBar);
        // Touching at 90% of the slider's width moves it near its top end.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.9f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.9f);
        int pixel = shown(500, ROW);
        // A brightened red saturates its red channel at 255 and lifts green and blue from 0 to
        // above 150.
        assertEquals(255, Color.red(pixel));
        assertTrue(Color.green(pixel) > 150 && Color.blue(pixel) > 150);
    }

    @Test
    public void nextOnEachLetterReturnsAStripOfTheLetters() throws Exception {
        for (boolean horizontal : new boolean[]{true, false}) {
            // Cleared so a bitmap left by the first iteration cannot pass the size checks of the
            // second.
            TextActivity.resultBitmap = null;
            start(horizontal);
            pickPhoto();
            // The first Next takes the first letter; the activity must stay open for the second.
            click(R.id.next_constraint_layout);
            waitForProgress();
            assertFalse(activity.isFinishing());
            click(R.id.next_constraint_layout);
            waitFor(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // Two 300 px letters give 600x300 side by side when horizontal, 300x600 stacked
            // otherwise.
            assertEquals(horizontal ? 600 : 300, TextActivity.resultBitmap.getWidth());
            assertEquals(horizontal ? 300 : 600, TextActivity.resultBitmap.getHeight());
        }
    }

    @Test
    public void quickSecondNextTakesTheNextLetter() throws Exception {
        start(true);
        pickPhoto();
        View next = activity.findViewById(R.id.next_constraint_layout);
        next.performClick();
        // idle() runs only tasks already due, without moving the clock, so the second click comes
        // while the first click's work may still be running.
        shadowOf(Looper.getMainLooper()).idle();
        next.performClick();
        waitForProgress();
        assertTrue(activity.isFinishing());
        Bitmap strip = TextActivity.resultBitmap;
        // Differing left and right 300x300 squares show the second click stored another letter,
        // not the first one again.
        assertFalse(Bitmap.createBitmap(strip, 0, 0, 300, 300).sameAs(Bitmap.createBitmap(strip, 300, 0, 300, 300)));
    }

    @Test
    public void nextBeforeAPhotoAsksForOne() throws Exception {
        start(true);
        click(R.id.next_constraint_layout);
        // With no photo picked, Next only shows this toast.
        assertEquals("Please Add The Image", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
