/*
 * Tests that MaskImageActivity cuts a 100 x 100 red/blue photo to the shape of the chosen mask.
 * maskWith starts the screen with the photo's URI, taps a mask, presses OK, waits for the activity
 * to finish and decodes the PNG file named by the result's final extra. checkCut then compares
 * each pixel of the cut with the 64 px mask art, checking only the places where the art is clearly
 * clear or clearly solid. The test requires two masks to give different alpha patterns.
 */
package com.ralrodor.name.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The shape mask screen, started as DesignActivity starts it (request 11, image_path). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskImageActivityTest {
    /** Picks the mask at position in the MASKS tab, presses OK and decodes the returned PNG. */
    private Bitmap maskWith(int position) throws Exception {
        // Unlike DesignActivity, this screen takes image_path as a full URI string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaskImageActivity.class)
                .putExtra("image_path", TestPhotos.uri(100, 100).toString());
        MaskImageActivity activity = Robolectric.buildActivity(MaskImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.mask_list);
        // Clicks without scrolling, so the position must already be laid out after setup and one
        // idle.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        activity.findViewById(R.id.mask_ok).performClick();
        // The cut is saved off the main thread and the activity only finishes afterwards, so the
        // result is not ready until then.
        TestPhotos.waitUntilFinished(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return BitmapFactory.decodeStream(new FileInputStream(shadow.getResultIntent().getStringExtra("final")));
    }

    /**
     * Where the mask art (64 px square, here stretched over the 100 px photo) is clear all around,
     * the cut is clear; where it is solid all around, the cut is the photo. Returns the cut's alpha.
     */
    private int[] checkCut(Bitmap cut, int maskId) {
        BitmapFactory.Options unscaled = new BitmapFactory.Options();
        // Turning off density scaling reads the mask at its stored 64 px size, which the
        // coordinate mapping below relies on.
        unscaled.inScaled = false;
        Bitmap mask = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), maskId, unscaled);
        Bitmap photo = TestPhotos.bitmap(100, 100);
        assertEquals(100, cut.getWidth());
        int[] alpha = new int[100 * 100];
        int clear = 0, solid = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                alpha[y * 100 + x] = Color.alpha(cut.getPixel(x, y));
                int lo = 255, hi = 0;
                // Maps a photo pixel to mask pixel x * 64 / 100 and scans its 3 x 3 neighbourhood,
                // clamped to 0..63; for example, x 99 maps to 63 and scans 62..63.
                for (int my = Math.max(0, y * 64 / 100 - 1); my <= Math.min(63, y * 64 / 100 + 1); my++) {
                    for (int mx = Math.max(0, x * 64 / 100 - 1); mx <= Math.min(63, x * 64 / 100 + 1); mx++) {
                        lo = Math.min(lo, Color.alpha(mask.getPixel(mx, my)));
                        hi = Math.max(hi, Color.alpha(mask.getPixel(mx, my)));
                    }
                }
                // Pixels whose neighbourhood is mixed are skipped, since stretching the mask
                // blends values near its edges.
                if (hi == 0) {
                    clear++;
                    assertEquals(0, alpha[y * 100 + x]);
                } else if (lo == 255) {
                    solid++;
                    // An exact match is possible because the photo was stored as a lossless PNG.
                    assertEquals(photo.getPixel(x, y), cut.getPixel(x, y));
                }
            }
        }
        // Both kinds must occur, so a cut that is all clear or all photo fails.
        assertNotEquals(0, clear);
        assertNotEquals(0, solid);
        return alpha;
    }

    @Test
    public void chosenMaskCutsThePhotoToItsShapeAndAnotherMaskToAnother() throws Exception {
        int[] square = checkCut(maskWith(1), EditorResources.maskIds[1]);
        int[] heart = checkCut(maskWith(2), EditorResources.maskIds[2]);
        // The alpha arrays are compared as strings, so the two masks must give shapes that differ
        // in at least one pixel.
        assertNotEquals(java.util.Arrays.toString(square), java.util.Arrays.toString(heart));
    }
}
