package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/** Decodes a picked image (a content or file Uri) into a software bitmap. */
public class BitmapLoader {
    /** Longest side kept; larger images are decoded at a power-of-two fraction of their size. */
    private static final int MAX_SIDE = 2048;

    /** Returns the image upright (EXIF rotation applied), or null when it can't be read. */
    public static Bitmap load(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels. Each pass consumes
            // its stream, so every pass opens the Uri again.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A stream that isn't a decodable image leaves the sizes at 0 or -1.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            // The sample doubles until the longest side fits: a 5000px side gives 4, so 1250px.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            int degrees;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // EXIF is read from a third stream; a missing tag gives 0 degrees.
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            // A failed decode is returned as null, and an unrotated image is returned as decoded.
            if (bitmap == null || degrees == 0) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // filter = true smooths the rotated pixels. The result is a new bitmap.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
