/*
 * Builds the red-left, blue-right test photo and writes it to a temporary PNG, for activities that
 * take a file path or URI. It also gives a bounded wait for activities that finish only after
 * background work.
 */
package com.ralrodor.name.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/** A picked photo for the tests (left half red, right half blue) and a wait for background saves. */
public class TestPhotos {
    public static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // Blue starts at width / 2; for 64 px it covers x 32 to 63.
        canvas.drawRect(width / 2f, 0, width, height, paint);
        return bitmap;
    }

    public static Uri uri(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoding the file gives back exactly the pixels of bitmap().
            bitmap(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    public static void waitUntilFinished(Activity activity) throws InterruptedException {
        // Polls for up to 1000 rounds of 10 ms, idling the main looper each round so posted
        // completion work can run; it returns without error even if the activity never finishes.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
