/*
 * Robolectric tests that drive DesignActivity through its bottom tool bar and the screens it
 * starts, then check the background image and the pixels of the sticker layer. start sets the
 * shared activity field, which every other helper reads. started takes the next
 * startActivityForResult intent without running it, answer feeds a result back under that request,
 * and run really executes the started screen from the editor's own intent so its genuine result
 * can be answered. Dialogs are reached through ShadowDialog's latest dialog, and the photo-text
 * test hands its image over through the static TextActivity.resultBitmap.
 */
package com.ralrodor.name.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.name.photo.editor.crop.CropImage;
import com.ralrodor.name.photo.editor.custom_gallery.GalleryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the editor puts on the design: backgrounds, photos, styled text, letters, photo text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignContentTest {
    private DesignActivity activity;

    private void start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), DesignActivity.class);
        // visible() attaches the window so views get real sizes for touches, dialogs and
        // rendering.
        activity = Robolectric.buildActivity(DesignActivity.class, intent).setup().visible().get();
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 300 ms, so delayed posts as well as immediate ones
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps for background threads and idles the looper; the loop ends after about
        // 10 seconds, and the final assert fails if the condition still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The row at position of a list, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling only requests a layout; the forced measure and layout create the holder at
        // once, since otherwise findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps tool i of the bottom bar. */
    private void tool(int i) {
        row(activity.findViewById(R.id.controls_rv), i).performClick();
        idle();
    }

    /** Taps thumbnail i of an ImageOptionAdapter list. */
    private static void thumb(RecyclerView list, int i) {
        row(list, i).findViewById(R.id.fancy_item_iv).performClick();
        idle();
    }

    /** One touch from down to up through the given x, y pairs. */
    private static void touch(View view, int... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0));
        }
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The next screen the editor started: checks its class, runs nothing. */
    private Intent started(Class<?> screen, int request) {
        // Each call takes the next started intent off the queue, so the checks have to follow the
        // order in which the editor starts screens.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(request, next.requestCode);
        return next.intent;
    }

    private void answer(Intent request, Intent result) {
        // Delivers RESULT_OK to the editor's onActivityResult with the request code the intent was
        // started under.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle();
    }

    /** Runs screen from the editor's intent and waits till it finishes; returns its result. */
    private static Intent run(Class<? extends Activity> screen, Intent intent, Consumer<Activity> user) throws Exception {
        // The screen runs on its own, apart from the editor; user acts on it before waiting for it
        // to finish.
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        user.accept(a);
        TestPhotos.waitUntilFinished(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The sticker layer alone, without handles. */
    private Bitmap stickers() {
        // Tapping the background first deselects any sticker, so no selection handles are drawn
        // into the render.
        activity.findViewById(R.id.bg_rl).performClick();
        return render(activity.findViewById(R.id.sticker_layout));
    }

    private Bitmap background() {
        Drawable d = ((ImageView) activity.findViewById(R.id.imageview_bg)).getDrawable();
        // Null when the background is a plain colour rather than a bitmap.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private int backgroundColor() {
        // Only valid once a colour is set; a bitmap background makes this cast throw.
        return ((ColorDrawable) ((ImageView) activity.findViewById(R.id.imageview_bg)).getDrawable()).getColor();
    }

    private static void assertPixels(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        // sameAs compares the bitmap config as well as every pixel.
        assertTrue(expected.sameAs(actual));
    }

    @Test
    public void pickedBackgroundShowsFromDrawableAndFromFile() throws Exception {
        int res = R.drawable.green_blue_colors_water_painting;
        // The background can arrive as a drawable resource id or, in the next start, as a file
        // path.
        start(new Intent().putExtra("selected_image", res));
        assertPixels(BitmapFactory.decodeResource(activity.getResources(), res), background());

        start(new Intent().putExtra("selected_imagePath", TestPhotos.uri(40, 20).getPath()));
        assertPixels(TestPhotos.bitmap(40, 20), background());
    }

    @Test
    public void backgroundToolStoredColourAndSquarePhoto() throws Exception {
        start(new Intent().putExtra("selected_image", R.drawable.green_blue_colors_water_painting));
        tool(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bgs_linearlayout).getVisibility());
        click(R.id.bg_LL);
        // The stored-background picker is started under request code 12; "sticker" 1 comes back
        // with its choice.
        Intent picker = started(BackgroundSelectionActivity.class, 12);
        int stored = R.drawable.multi_color_shades_painting_background;
        answer(picker, new Intent().putExtra("selected_image", stored).putExtra("sticker", 1));
        Bitmap storedBitmap = BitmapFactory.decodeResource(activity.getResources(), stored);
        assertPixels(storedBitmap, background());

        // A swatch previews, cancel goes back to the background; done keeps a colour, and a
        // later cancel goes back to that colour.
        RecyclerView swatches = activity.findViewById(R.id.bg_color_recyclerview);
        // Swatch positions map to EditorResources.colorIds, so positions 3 and 5 should show these
        // colours.
        int c3 = activity.getColor(EditorResources.colorIds[3]), c5 = activity.getColor(EditorResources.colorIds[5]);
        click(R.id.color_LL);
        // The swatch adapter is not in place right after the click, so the test waits for it.
        waitFor(() -> swatches.getAdapter() != null);
        thumb(swatches, 3);
        assertEquals(c3, backgroundColor());
        // No colour was kept yet, so cancel falls back to the stored bitmap.
        click(R.id.color_cancel);
        assertPixels(storedBitmap, background());
        click(R.id.color_LL);
        thumb(swatches, 3);
        click(R.id.color_done);
        assertEquals(c3, backgroundColor());
        click(R.id.color_LL);
        thumb(swatches, 5);
        assertEquals(c5, backgroundColor());
        // Done made c3 the fallback, so this cancel reverts to c3 and not to the bitmap.
        click(R.id.color_cancel);
        assertEquals(c3, backgroundColor());

        click(R.id.image_LL);
        // A gallery photo for the background goes through the square crop: request 1, then 400.
        Intent gallery = started(GalleryActivity.class, 1);
        answer(gallery, new Intent().putExtra("img_uri", TestPhotos.uri(200, 100).toString()));
        Intent crop = started(CropImage.class, 400);
        // Runs the real CropImage and saves without moving the box, so the editor gets the centred
        // square.
        answer(crop, run(CropImage.class, crop, a -> a.findViewById(R.id.crop_save).performClick()));
        Bitmap square = background();
        int w = square.getWidth();
        assertEquals(w, square.getHeight());
        // Same checks as the centred square crop: red at the left edge, blue at the right.
        assertTrue(Color.red(square.getPixel(2, w / 2)) > 200 && Color.blue(square.getPixel(2, w / 2)) < 60);
        assertTrue(Color.blue(square.getPixel(w - 3, w / 2)) > 200);
    }

    /** Add photo: the gallery answers, then the crop or mask choice runs its screen. */
    private Intent addPhoto(String photo, int choice, Class<?> screen, int request) throws Exception {
        // Tool 1 opens the gallery under request 100; the crop or mask choice dialog only shows
        // after that answer.
        tool(1);
        answer(started(GalleryActivity.class, 100), new Intent().putExtra("img_uri", photo));
        // Waits until the showing dialog is the one holding the choice button, not an earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(choice) != null);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Intent intent = started(screen, request);
        // Both the mask and hand-crop screens receive the photo URI as "image_path".
        assertEquals(photo, intent.getStringExtra("image_path"));
        return intent;
    }

    @Test
    public void addPhotoMaskedOrHandCroppedBecomesASticker() throws Exception {
        start(new Intent());
        String photo = TestPhotos.uri(100, 100).toString();
        Intent mask = addPhoto(photo, R.id.ib_mask, MaskImageActivity.class, 11);
        answer(mask, run(MaskImageActivity.class, mask, a -> {
            // Picks mask 1 in the mask screen's list before confirming.
            thumb(a.findViewById(R.id.mask_list), 1);
            a.findViewById(R.id.mask_ok).performClick();
        }));
        Bitmap layer = stickers();
        int c = layer.getWidth() / 2;
        // c is half the layer's width; the asserts expect red 25 left and blue 25 right of it,
        // with 80 left already outside the mask.
        assertEquals(Color.RED, layer.getPixel(c - 25, c));
        assertEquals(Color.BLUE, layer.getPixel(c + 25, c));
        assertEquals(0, Color.alpha(layer.getPixel(c - 80, c)));

        Intent crop = addPhoto(photo, R.id.ib_hand_crop, CroppingActivity.class, 10);
        answer(crop, run(CroppingActivity.class, crop, a -> {
            View view = a.findViewById(R.id.some_view);
            int side = Math.min(view.getWidth(), view.getHeight());
            int l = (view.getWidth() - side) / 2 + side / 10, t = (view.getHeight() - side) / 2 + side / 10;
            int r = l + side * 8 / 10, b = t + side * 8 / 10;
            touch(view, l, t, r, t, r, b, l, b, l, t);
            a.findViewById(R.id.crop_ok).performClick();
        }));
        layer = stickers();
        // The hand-cropped sticker is wider than the masked one: 80 from the middle is now
        // coloured.
        assertEquals(Color.RED, layer.getPixel(c - 80, c));
        assertEquals(Color.BLUE, layer.getPixel(c + 80, c));
    }

    /**
     * Needs an exact ARGB match and stops at the first one found, so blended edge pixels never
     * count.
     */
    private static boolean has(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void styledTextBecomesATextStickerAndItsEditReplacesIt() throws Exception {
        start(new Intent());
        // Tool 2 and text_ll open the text styling screen under request 143.
        tool(2);
        click(R.id.text_ll);
        answer(started(CustomiseText_Activity.class, 143), new Intent().putExtra("ENTERED_TEXT", "Ab")
                .putExtra("preview_tv_width", 100).putExtra("preview_tv_height", 50)
                .putExtra("COLOR_POSITION_IN_GRIDVIEW", 4).putExtra("typefaceForSticker_", "fonts/font8.ttf")
                .putExtra("COLORS_LIST", new ArrayList<>(Arrays.asList(Color.RED, Color.BLUE))));
        Bitmap layer = stickers();
        assertTrue(has(layer, Color.RED) && has(layer, Color.BLUE));

        // Select it, then its edit handle (bottom left): the sticker is 100 + 320/15 + 2 * 25 wide
        // and 50 + 2 * 25 high, centred.
        View view = activity.findViewById(R.id.sticker_layout);
        int c = view.getWidth() / 2;
        // A tap at the centre selects the sticker so its handles respond.
        touch(view, c, c, c, c);
        // 171 / 2 is 85 in integer division and half of the 100 high sticker is 50, giving the
        // bottom-left corner.
        touch(view, c - 171 / 2, c + 50, c - 171 / 2, c + 50);
        // Editing reopens the styling screen under the same request code, filled with the
        // sticker's text, font, colours and grid position.
        Intent edit = started(CustomiseText_Activity.class, 143);
        assertEquals("Ab", edit.getStringExtra("TEXT_STRING"));
        assertEquals("fonts/font8.ttf", edit.getStringExtra("FONT_NAME"));
        assertEquals(Arrays.asList(Color.RED, Color.BLUE), edit.getSerializableExtra("COLORS_LIST"));
        assertEquals(4, edit.getIntExtra("COLOR_POSITION_IN_GRIDVIEW", -1));
        answer(edit, run(CustomiseText_Activity.class, edit, a -> {
            ((EditText) a.findViewById(R.id.customise_text_input)).getText().delete(0, 1);
            a.findViewById(R.id.customise_ok).performClick();
        }));
        layer = stickers();
        assertTrue(has(layer, Color.BLUE));
        // The edited text replaces the old sticker instead of adding one: red went with the
        // deleted "A".
        assertFalse(has(layer, Color.RED));
    }

    @Test
    public void eachLetterIconMakesOneStickerOfItsSetsLetters() throws Exception {
        start(new Intent());
        tool(2);
        click(R.id.fancy_ll);
        RecyclerView icons = activity.findViewById(R.id.recyclerview);
        // Runs the whole add-letters flow once per icon, so each icon's stickers are checked.
        for (int i = 0; i < EditorResources.layoutIcons.length; i++) {
            thumb(icons, i);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.edittext_dialog)).setText("ab");
            dialog.findViewById(R.id.ok_btn_dialog).performClick();
            idle();
            // The icon is the set's A; the sticker is that A and the set's B side by side, centred.
            String name = activity.getResources().getResourceEntryName(EditorResources.layoutIcons[i]);
            Bitmap a = BitmapFactory.decodeResource(activity.getResources(), EditorResources.layoutIcons[i]);
            Bitmap b = BitmapFactory.decodeResource(activity.getResources(),
                    activity.getResources().getIdentifier("b" + name.substring(1), "drawable", activity.getPackageName()));
            Bitmap layer = stickers();
            // Both letters are centred as one block: a 600 wide layer with letters 100 and 120
            // wide starts at (600 - 220) / 2 = 190.
            int left = (layer.getWidth() - a.getWidth() - b.getWidth()) / 2, top = (layer.getHeight() - a.getHeight()) / 2;
            assertOpaqueAt(a, layer, left, top);
            assertOpaqueAt(b, layer, left + a.getWidth(), top);
        }
    }

    /** Where letter is opaque, layer at (left, top) shows it. */
    private static void assertOpaqueAt(Bitmap letter, Bitmap layer, int left, int top) {
        // Only fully opaque pixels are compared, since edges blend with what lies below; at least
        // 101 must match, so a letter with almost nothing opaque cannot pass.
        int opaque = 0;
        for (int y = 0; y < letter.getHeight(); y++) {
            for (int x = 0; x < letter.getWidth(); x++) {
                if (Color.alpha(letter.getPixel(x, y)) == 255) {
                    opaque++;
                    assertEquals(letter.getPixel(x, y), layer.getPixel(left + x, top + y));
                }
            }
        }
        assertTrue(opaque > 100);
    }

    @Test
    public void photoTextStripBecomesASticker() throws Exception {
        start(new Intent());
        // Tool 3 opens the photo-text dialog straight away.
        tool(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("ab");
        dialog.findViewById(R.id.ok).performClick();
        Intent text = started(TextActivity.class, 3);
        // The typed text is sent upper-cased with its letter count, the highlighted style 0 and
        // style flag true.
        assertEquals("AB", text.getStringExtra("text"));
        assertEquals(2, text.getIntExtra("text_count", 0));
        assertEquals(0, text.getIntExtra("text_type", -1));
        assertTrue(text.getBooleanExtra("text_style", false));
        // The result carries no data, so the editor takes the strip from this static field, which
        // has to be set before the result arrives.
        TextActivity.resultBitmap = TestPhotos.bitmap(120, 40);
        shadowOf(activity).receiveResult(text, Activity.RESULT_OK, null);
        idle();
        Bitmap layer = stickers();
        int c = layer.getWidth() / 2;
        // The 120 wide strip is centred, so 30 either side of the middle falls in its red and blue
        // halves and 70 to the left is already past it.
        assertEquals(Color.RED, layer.getPixel(c - 30, c));
        assertEquals(Color.BLUE, layer.getPixel(c + 30, c));
        assertEquals(0, Color.alpha(layer.getPixel(c - 70, c)));
    }

    @Test
    public void photoTextStyleLeftByClosingTheDialogIsNotSent() throws Exception {
        start(new Intent());
        tool(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView styles = dialog.findViewById(R.id.my_grid);
        // Highlights style 2 by position and id, then cancel closes the dialog without sending.
        styles.performItemClick(styles.getChildAt(2), 2, 2);
        dialog.cancel();
        idle();
        // The tool reshows the same dialog object the test still holds, so its fields are used
        // again.
        tool(3);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("ab");
        dialog.findViewById(R.id.ok).performClick();
        // the closed dialog highlights the first style again, and that is the one sent
        assertEquals(0, started(TextActivity.class, 3).getIntExtra("text_type", -1));
    }
}
