/*
 * Robolectric tests that drive DesignActivity on a 320 x 320 photo whose left half is red and
 * right half blue. They tap rows and buttons, send synthetic touches to the bg_rl view, and then
 * render that view into a bitmap to check colours at chosen points. Every helper idles the main
 * looper after it acts, so posted UI work has run before the next step or assertion. open() must
 * run first, because all other helpers read the activity and canvas fields it sets. Colours are
 * matched with a per-channel tolerance rather than exactly.
 */
package com.ralrodor.name.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.name.photo.editor.testing.MediaStoreStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import media.MediaItem;

/** The editor's paint, dots, frames, stickers, save and back, on a red-left / blue-right photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignToolsTest {
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    private static final int FACE = Color.rgb(217, 179, 76); // faceStickerIds[1]
    private static final int DOT = Color.rgb(217, 85, 76); // dotSet1
    /**
     * Set by open() for each test; canvas is the bg_rl view that receives the touches and is
     * rendered by design().
     */
    private DesignActivity activity;
    private View canvas;

    /**
     * Passes the file path, not the URI string, as selected_imagePath; setup() takes the activity
     * through create, start and resume before the layout is used.
     */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignActivity.class)
                .putExtra("selected_imagePath", TestPhotos.uri(320, 320).getPath());
        activity = Robolectric.buildActivity(DesignActivity.class, intent).setup().get();
        canvas = activity.findViewById(R.id.bg_rl);
        idle();
    }

    /**
     * Runs every task queued on the paused main looper; without this, posted work such as adapter
     * setup or redraws would not happen before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps item {@code i} of a row of options (tools, colours, dots, frames) and gives the view tapped. */
    private View item(int recycler, int i) throws InterruptedException {
        RecyclerView rv = activity.findViewById(recycler);
        // Waits up to 200 rounds of 10 ms, idling each round, because a row's adapter may only be
        // attached once posted work has run.
        for (int n = 0; n < 200 && rv.getAdapter() == null; n++) {
            Thread.sleep(10);
            idle();
        }
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // row is scrolled to it first.
        rv.scrollToPosition(i);
        idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
        // On the tools row the whole item is clickable; on the other rows the click listener sits
        // on the fancy_item_iv image inside the item.
        View target = recycler == R.id.controls_rv ? holder.itemView : holder.itemView.findViewById(R.id.fancy_item_iv);
        target.performClick();
        idle();
        return target;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with equal down and event times and no meta state; the
        // coordinates are relative to the canvas view, because the event is dispatched straight to
        // it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * Sends DOWN, eight evenly spaced MOVEs and UP; for drag(20, 100, 140, 100) the moves land at
     * x 35, 50, ... up to 140.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int s = 1; s <= 8; s++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * s / 8, y0 + (y1 - y0) * s / 8);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Renders the view with all its children, such as stickers and their handles, at its laid-out
     * size.
     */
    private Bitmap design() {
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Each RGB channel may differ by at most 39; alpha is ignored.
     */
    private static boolean near(int pixel, int colour) {
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    private static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += near(bitmap.getPixel(x, y), colour) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Item 4 of the tools row opens the paint panel; every stroke runs from x 20 to 140, which
     * lies on the red half.
     */
    @Test
    public void paintDrawsWithSizeOpacityAndColourUndoesRedoesClearsAndFlattensOnDone() throws Exception {
        open();
        item(R.id.controls_rv, 4);
        click(R.id.ib_bs_lay);
        ((SeekBar) activity.findViewById(R.id.brushSizeSeekBar)).setProgress(20);
        click(R.id.ib_opacity_lay);
        ((SeekBar) activity.findViewById(R.id.brushOpacitySeekBar)).setProgress(100);
        click(R.id.ib_color_lay);
        View swatch = item(R.id.paint_color_recyclerview, 11);
        Bitmap shown = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(shown));
        int c = shown.getPixel(swatch.getWidth() / 2, swatch.getHeight() / 2); // the colour the swatch shows
        // Blends the swatch colour at alpha 100/255 over red, one channel at a time; for example,
        // a swatch of (0, 0, 255) gives (155, 0, 100).
        int stroke = Color.rgb((Color.red(c) * 100 + 255 * 155) / 255, Color.green(c) * 100 / 255, Color.blue(c) * 100 / 255); // at 100/255 over red
        drag(20, 100, 140, 100);
        Bitmap painted = design();
        // The stroke covers y 100 and y 108 but not y 114, so a drag at y 100 leaves a half-width
        // of between 8 and 14 px.
        assertTrue(near(painted.getPixel(80, 100), stroke));
        assertTrue(near(painted.getPixel(80, 108), stroke));
        assertTrue(near(painted.getPixel(80, 114), RED));
        // Undo removes the last stroke, redo brings it back, and clear removes all the strokes.
        click(R.id.ib_undo_lay);
        assertTrue(near(design().getPixel(80, 100), RED));
        click(R.id.ib_redo_lay);
        assertTrue(near(design().getPixel(80, 100), stroke));
        click(R.id.ib_clear_lay);
        assertTrue(near(design().getPixel(80, 100), RED));

        drag(20, 200, 140, 200);
        // Done hides the panel and keeps the stroke in the design.
        click(R.id.paints_done);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.paint_layout).getVisibility());
        assertTrue(near(design().getPixel(80, 200), stroke));

        item(R.id.controls_rv, 4);
        drag(20, 60, 140, 60);
        // Cancel on a reopened panel drops only the new stroke at y 60; the stroke at y 200, kept
        // by the earlier Done, stays.
        click(R.id.paint_cancel);
        Bitmap after = design();
        assertTrue(near(after.getPixel(80, 60), RED));
        assertTrue(near(after.getPixel(80, 200), stroke));
    }

    @Test
    public void dotsStampTheChosenStyleAlongADragDoneKeepsCancelClears() throws Exception {
        open();
        // Item 5 opens the dots tool; the drag runs across the blue half, so the more than 100
        // pixels of dot colour can only come from the stamped dots.
        item(R.id.controls_rv, 5);
        item(R.id.dots_recycler, 0); // red dots (style 1, the default, is green)
        drag(180, 60, 300, 60);
        assertTrue(count(design(), DOT) > 100);
        click(R.id.dots_cancel);
        // Cancel leaves no pixel of the dot colour.
        assertEquals(0, count(design(), DOT));

        item(R.id.controls_rv, 5);
        item(R.id.dots_recycler, 0);
        drag(180, 60, 300, 60);
        click(R.id.dots_done);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dots_recycler_relative).getVisibility());
        assertTrue(count(design(), DOT) > 100);
    }

    @Test
    public void framesOverlayDoneKeepsCancelGoesBackToTheKeptOne() throws Exception {
        open();
        int yellow = Color.rgb(198, 217, 76), red = Color.rgb(229, 57, 53);
        // Item 6 opens frames; a frame is read at the top edge (y 3) on the blue half, while the
        // centre stays blue, so the frame only covers the border.
        item(R.id.controls_rv, 6);
        item(R.id.frames_recycler, 0);
        assertTrue(near(design().getPixel(240, 3), yellow));
        assertTrue(near(design().getPixel(240, 160), BLUE));
        // With no frame kept by an earlier Done, cancel returns to no frame at all.
        click(R.id.frames_cancel);
        assertTrue(near(design().getPixel(240, 3), BLUE));

        item(R.id.controls_rv, 6);
        item(R.id.frames_recycler, 0);
        click(R.id.frames_done);
        item(R.id.controls_rv, 6);
        item(R.id.frames_recycler, 1);
        assertTrue(near(design().getPixel(240, 3), red));
        // After frame 0 has been kept by Done, cancelling a trial of frame 1 goes back to frame 0,
        // not to no frame.
        click(R.id.frames_cancel);
        assertTrue(near(design().getPixel(240, 3), yellow));
    }

    @Test
    public void pickedClipArtBecomesAStickerThatMovesScalesRotatesFlipsAndDeletes() throws Exception {
        open();
        // Item 7 starts the sticker picker for a result rather than opening a panel.
        item(R.id.controls_rv, 7);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Stickers_Activity.class.getName(), request.getComponent().getClassName());
        // Answering with tab 1 and position 1 places that sticker centred on the 320 x 320 design
        // at (160, 160).
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("fromTab", 1).putExtra("position", 1));
        idle();
        assertTrue(near(design().getPixel(160, 160), FACE));
        drag(160, 160, 60, 160); // moved: centre now at (60,160)
        Bitmap moved = design();
        assertTrue(near(moved.getPixel(60, 160), FACE));
        // x 120, 60 px right of the sticker's new centre, shows the photo's red again.
        assertTrue(near(moved.getPixel(120, 160), RED));

        // A photo-text strip, red left / blue right, 64x32, added at the centre and dragged onto the
        // blue half: it lies on 208..272 x 144..176.
        TextActivity.resultBitmap = TestPhotos.bitmap(64, 32);
        // Request code 3 reads the static TextActivity.resultBitmap, so that field must be set
        // before this call.
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent());
        drag(150, 160, 230, 160);
        assertTrue(near(design().getPixel(220, 160), RED));
        // Mirrors the strip left to right, so its red half now lies on the right, from x 240 to
        // 272.
        tap(272, 144); // flip handle, top right
        assertTrue(near(design().getPixel(220, 160), BLUE));
        assertTrue(near(design().getPixel(260, 160), RED));
        // The handle's offset from the centre goes from (32, 16) to (64, 32), so the strip doubles
        // to 128 x 64 over 176..304 x 128..192, and (285, 180) is in its red right half.
        drag(272, 176, 304, 192); // scale handle, bottom right, twice as far from the centre (240,160)
        assertTrue(near(design().getPixel(285, 180), RED));
        // The offset turns from (64, 32) to (-32, 64): same length, a quarter turn clockwise on
        // screen, so the strip covers 208..272 x 96..224 and (285, 180) shows the photo's blue
        // again.
        drag(304, 192, 208, 224); // the same handle a quarter turn on: the strip stands upright
        Bitmap turned = design();
        assertTrue(near(turned.getPixel(240, 215), RED));
        assertTrue(near(turned.getPixel(285, 180), BLUE));
        // The top-left corner offset (-64, -32), turned the same way, becomes (32, -64), which
        // puts it at (272, 96).
        tap(272, 96); // the delete handle, turned with the strip's top-left corner
        Bitmap deleted = design();
        assertTrue(near(deleted.getPixel(240, 215), BLUE));
        assertTrue(near(deleted.getPixel(60, 160), FACE));
    }

    @Test
    public void okSavesTheDesignWithoutHandlesAsAJpegAndOpensTheShareScreen() throws Exception {
        // The MediaStore stub has to be in place before the activity opens, because the save on OK
        // writes through the content resolver.
        MediaStoreStub.install();
        open();
        // Request code 2 adds the same sticker directly, without going through the picker.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("fromTab", 1).putExtra("position", 1));
        assertFalse(near(design().getPixel(128, 128), RED)); // the delete handle shows
        click(R.id.ok_btn);
        // OK saves the design and then starts the share screen, which receives the saved item as
        // media_object.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isFrom", false));
        MediaItem item = share.getParcelableExtra("media_object");
        byte[] head = new byte[2];
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(item.getUri()))) {
            assertEquals(2, in.read(head));
        }
        // A JPEG stream starts with the bytes 0xFF 0xD8.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
        Bitmap saved;
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(item.getUri()))) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(320, saved.getWidth());
        assertTrue(near(saved.getPixel(160, 160), FACE));
        // Red at (128, 128) shows that the handle seen on screen was not saved; (300, 20) is the
        // photo's blue half.
        assertTrue(near(saved.getPixel(128, 128), RED));
        assertTrue(near(saved.getPixel(300, 20), BLUE));
    }

    @Test
    public void backClosesTheOpenPanelFirstThenLeaves() throws Exception {
        open();
        // Opens the paint panel and then its brush-size sub-panel, so that the back presses below
        // can close one level at a time.
        item(R.id.controls_rv, 4);
        click(R.id.ib_bs_lay);
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.brushSizeSeekBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paint_layout).getVisibility());
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.paint_layout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
