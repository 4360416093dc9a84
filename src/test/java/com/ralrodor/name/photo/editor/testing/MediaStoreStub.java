package com.ralrodor.name.photo.editor.testing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import stubs.media.MediaStoreProvider;

/** Registers the MediaStore stand-in for a test and adds images to it as the device would hold them. */
public final class MediaStoreStub {
    private MediaStoreStub() {
    }

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Inserts an image row in album {@code album} (folder Pictures/album) and writes an 8x8 JPEG of
     * colour {@code rgb} to its file; returns its content Uri (content://media/external/images/media/id).
     */
    public static Uri insertImage(String album, String name, long dateAdded, int rgb) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(ImageColumns.DISPLAY_NAME, name);
        cv.put(ImageColumns.MIME_TYPE, "image/jpeg");
        // The path keeps the trailing slash, the form the device stores, and the album name comes
        // from this folder.
        cv.put(ImageColumns.RELATIVE_PATH, "Pictures/" + album + "/");
        // One value serves as added, modified and taken date, so sorting by any of them gives the
        // same order.
        cv.put(ImageColumns.DATE_ADDED, dateAdded);
        cv.put(ImageColumns.DATE_MODIFIED, dateAdded);
        cv.put(ImageColumns.DATE_TAKEN, dateAdded);
        cv.put(ImageColumns.WIDTH, 8);
        cv.put(ImageColumns.HEIGHT, 8);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // 64 pixels is 8 rows of 8, filled row by row.
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, rgb);
        }
        // The output stream writes the row's file through the registered provider.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // JPEG is lossy, so decoded pixels may differ slightly from rgb.
            ImageIO.write(image, "jpg", out);
        }
        return uri;
    }
}
