/*
 * Wraps MediaStore operations on images: deleting one item, building a system request to delete
 * several, and saving a bitmap as a JPEG in a Pictures folder named after the app. The delete
 * methods return an IntentSender for the caller to launch when the system needs the user's
 * consent, and null otherwise or on failure. saveBitmap uses the scoped-storage path on API 29 and
 * later and a direct file write on older releases, returning the new content URI or null.
 * isSdkAtLeast gates the recoverable-permission branch of deleteImage.
 */
package com.ralrodor.name.photo.editor;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import androidx.core.os.BuildCompat;

import media.MediaItem;

public class MediaFileHelper {

    /**
     * Deletes the row at the item's URI, matching its ID; a null return means either success or a
     * logged failure. On API levels above 28, a SecurityException is treated as recoverable, and
     * its user-action IntentSender is returned so the caller can ask for consent and retry.
     */
    static public IntentSender deleteImage(Context context, MediaItem media) {
        IntentSender recoverableIntent = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri rowUri = Uri.parse(media.getUri());
            contentResolver.delete(rowUri, MediaStore.Images.Media._ID + "=?", new String[] {media.getId().toString()});
        } catch (SecurityException securityException) {
            if (isSdkAtLeast(Build.VERSION_CODES.P)) {
                RecoverableSecurityException e = (RecoverableSecurityException) securityException;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    recoverableIntent = e.getUserAction().getActionIntent().getIntentSender();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return recoverableIntent;
    }

    /**
     * Builds one system confirmation for deleting every given item, so the user approves them
     * together; MediaStore.createDeleteRequest needs API 30. Any exception, such as a malformed
     * URI, is logged and yields null.
     */
    static public IntentSender createBatchDeleteRequest(Context context, List<MediaItem> images) {

        try {
            List<Uri> uris = new ArrayList<>();

            for (MediaItem image : images) {
                Uri uri = Uri.parse(image.getUri());
                uris.add(uri);
            }

            ContentResolver contentResolver = context.getContentResolver();
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, uris);

            return pendingIntent.getIntentSender();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    // True when the device API level is above the given one; API 30 is checked through the compat helper
    static public boolean isSdkAtLeast(Integer version)
    {
        // Example: isSdkAtLeast(Build.VERSION_CODES.P), where P is 28, returns true only from API
        // 29 upward, because the comparison is strict.
        if (Build.VERSION_CODES.R == version) {
            return BuildCompat.isAtLeastR();
        } else {
            return Build.VERSION.SDK_INT > version;
        }
    }

    /**
     * Stores the bitmap as JPEG at quality 90 and names the file after dateAdded, so dateAdded 42
     * gives 42.jpg; the same value fills the date columns. Returns the new content URI, or null if
     * any step throws.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, long dateAdded) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri createdImageUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // This is a relative File of Pictures and the app name; with the separator
                // appended below, it becomes a RELATIVE_PATH such as Pictures/AppName/.
                File dir = new File(Environment.DIRECTORY_PICTURES, context.getString(R.string.app_name));
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, dateAdded + ".jpg");
                cv.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
                cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateAdded);
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                cv.put(MediaStore.MediaColumns.DATE_MODIFIED, dateAdded);
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, dir + String.valueOf(File.separatorChar));
                // IS_PENDING 1 keeps the new entry hidden from other apps until it is cleared
                // after the bytes are written.
                cv.put(MediaStore.MediaColumns.IS_PENDING, 1);

                createdImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

                try (OutputStream outputStream = contentResolver.openOutputStream(createdImageUri)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                    // Reuses the ContentValues for a single-column update that publishes the
                    // entry.
                    cv.clear();
                    cv.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(createdImageUri, cv, null, null);

                    outputStream.flush();
                    outputStream.close();
                    // This path passes MediaScanner the content URI string, while the older path
                    // passes a file path.
                    new MediaScanner(context, createdImageUri.toString());

                    return createdImageUri;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Before API 29 the file is written directly under the public Pictures directory,
                // which is created first if missing.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));

                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String fileName = dateAdded + ".jpg";
                File file = new File(dir, fileName);
                ContentValues cv = new ContentValues();
                // DATA holds the absolute path, tying the MediaStore row to the file written
                // below.
                cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, dateAdded + ".jpg");
                cv.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                cv.put(MediaStore.MediaColumns.DATE_MODIFIED, dateAdded);

                createdImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

                try (OutputStream outputStream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    // Writes the same values back to the row once the file contents exist.
                    contentResolver.update(createdImageUri, cv, null, null);
                    outputStream.flush();
                    outputStream.close();
                    new MediaScanner(context, file.getAbsolutePath());

                    return createdImageUri;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }
}
