package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/** Decodes a picked image. */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /** The image at uri as a software bitmap, or null when it can't be read or decoded. */
    public static Bitmap load(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
