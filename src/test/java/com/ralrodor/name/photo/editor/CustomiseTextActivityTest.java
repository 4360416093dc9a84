/*
 * Robolectric tests for the text styling screen CustomiseText_Activity: typing, picking a grid
 * colour, a font, a custom colour or multicolour, and reading the extras that OK returns. start
 * builds the screen from an intent and idles the looper, and tapCell clicks a view inside one
 * RecyclerView row. ok presses OK and asserts the screen finished with RESULT_OK before handing
 * back the result intent. One test fills the edit extras to check that the screen shows them and
 * keeps the colour list in step with the text, and another shows that an empty field blocks OK.
 */
package com.ralrodor.name.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomiseTextActivityTest {

    private static Activity start(Intent intent) {
        Activity a = Robolectric.buildActivity(CustomiseText_Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Activity startNew() {
        return start(new Intent(RuntimeEnvironment.getApplication(), CustomiseText_Activity.class));
    }

    private static void tapCell(Activity a, int recycler, int position, int cell) {
        RecyclerView rv = a.findViewById(recycler);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // must be on screen.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(cell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent ok(Activity a) {
        a.findViewById(R.id.customise_ok).performClick();
        // Only a non-empty field finishes; an empty one leaves the screen open.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    private static EditText field(Activity a) {
        return a.findViewById(R.id.customise_text_input);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typeColourFontOkReturnsTheStyledText() {
        Activity a = startNew();
        field(a).append("H");
        field(a).append("i");
        // Grid cell 3 is the colour the result later reports as red70 and as position 3.
        tapCell(a, R.id.color_recyclerView, 3, R.id.iv_color_gridview_item);
        ((TabLayout) a.findViewById(R.id.customise_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        tapCell(a, R.id.font_recyclerView, 3, R.id.tv_gridview_item);
        // The selected font's white sample reads on its cell, drawn on the white page.
        View cell = ((RecyclerView) a.findViewById(R.id.font_recyclerView)).findViewHolderForAdapterPosition(3).itemView;
        Bitmap shown = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        shown.eraseColor(Color.WHITE);
        cell.draw(new Canvas(shown));
        // The point a sixth in from the cell's top left must be dark, luminance under 0.3, so the
        // white sample stands out.
        assertTrue(Color.luminance(shown.getPixel(cell.getWidth() / 6, cell.getHeight() / 6)) < 0.3f);

        Intent data = ok(a);
        assertEquals("Hi", data.getStringExtra("ENTERED_TEXT"));
        int red70 = ContextCompat.getColor(a, R.color.red70);
        // COLORS_LIST holds one colour per character: two letters give two red70 entries.
        assertEquals(Arrays.asList(red70, red70), data.getSerializableExtra("COLORS_LIST"));
        assertEquals("fonts/font5.ttf", data.getStringExtra("typefaceForSticker_"));
        assertEquals(3, data.getIntExtra("COLOR_POSITION_IN_GRIDVIEW", -1));
        assertTrue(data.getIntExtra("preview_tv_width", 0) > 0);
        assertTrue(data.getIntExtra("preview_tv_height", 0) > 0);
    }

    @Test
    public void dialogColourThenMultiColourGivesEachCharacterItsOwn() {
        Activity a = startNew();
        field(a).append("H");
        tapCell(a, R.id.color_recyclerView, 3, R.id.iv_color_gridview_item);
        // The custom colour dialog opens on black; its OK colours the whole text and leaves the grid.
        a.findViewById(R.id.colorPicker).performClick();
        // The dialog starts on black, so pressing its positive button at once picks black.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A letter typed after the dialog takes the current colour as well, giving black for both
        // characters.
        field(a).append("i");
        ArrayList<?> colors = (ArrayList<?>) ok(a).getSerializableExtra("COLORS_LIST");
        assertEquals(Arrays.asList(Color.BLACK, Color.BLACK), colors);
        // -1 marks that no grid cell is selected once a custom colour is used.
        assertEquals(-1, shadowOf(a).getResultIntent().getIntExtra("COLOR_POSITION_IN_GRIDVIEW", 0));

        a = startNew();
        field(a).append("H");
        a.findViewById(R.id.multicolorPicker).performClick();
        field(a).append("i");
        colors = (ArrayList<?>) ok(a).getSerializableExtra("COLORS_LIST");
        assertEquals(2, colors.size());
        // Multicolour gives each character its own colour; two letters are enough to see they
        // differ.
        assertNotEquals(colors.get(0), colors.get(1));
    }

    @Test
    public void editExtrasAreShownAndKeptInStepWithTheText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomiseText_Activity.class);
        // COLORS_LIST is passed as a serializable ArrayList, the same form the screen returns.
        intent.putExtra("COLORS_LIST", new ArrayList<>(Arrays.asList(Color.RED, Color.BLUE)));
        intent.putExtra("FONT_NAME", "fonts/font8.ttf");
        intent.putExtra("TEXT_STRING", "Ab");
        intent.putExtra("COLOR_POSITION_IN_GRIDVIEW", 4);
        Activity a = start(intent);

        assertEquals("Ab", field(a).getText().toString());
        TextView preview = a.findViewById(R.id.customise_preview);
        Spanned shown = (Spanned) preview.getText();
        assertEquals("Ab", shown.toString());
        // The preview colours each character with its own ForegroundColorSpan, in list order.
        assertEquals(Color.RED, shown.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.BLUE, shown.getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());
        // The shadow typeface records the asset path it was made from, which stands in the family
        // name.
        assertEquals("fonts/font8.ttf", ((ShadowTypeface) Shadow.extract(preview.getTypeface())).getFontDescription().getFamilyName());

        // Deleting the first character removes its colour too, leaving only BLUE for "b".
        field(a).getText().delete(0, 1);
        Intent data = ok(a);
        assertEquals("b", data.getStringExtra("ENTERED_TEXT"));
        assertEquals(Arrays.asList(Color.BLUE), data.getSerializableExtra("COLORS_LIST"));
        assertEquals("fonts/font8.ttf", data.getStringExtra("typefaceForSticker_"));
        assertEquals(4, data.getIntExtra("COLOR_POSITION_IN_GRIDVIEW", -1));
    }

    @Test
    public void okWithAnEmptyFieldStaysOpen() {
        Activity a = startNew();
        a.findViewById(R.id.customise_ok).performClick();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
        // No result is set, and a toast is the only feedback.
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
    }
}
