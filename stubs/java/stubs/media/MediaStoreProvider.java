/*
 * Stand-in for the system MediaStore provider (authority "media"), which Robolectric lacks. Images live
 * in one SQLite table; each row owns a real file at its _data path. Serves the Images collection of any
 * volume (content://media/<volume>/images/media[/<id>]); other MediaStore tables answer null. A delete
 * request (MediaStore.createDeleteRequest) answers with a PendingIntent whose Intent holds the Uris as
 * ClipData, standing in for the system's confirmation screen. Tests and the start register it; the app
 * never does.
 */
package stubs.media;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
                        + " date_modified INTEGER, datetaken INTEGER, relative_path TEXT, is_pending INTEGER DEFAULT 0,"
                        + " bucket_id INTEGER, bucket_display_name TEXT, width INTEGER, height INTEGER, orientation INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static boolean isImages(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.size() >= 3 && s.get(1).equals("images") && s.get(2).equals("media");
    }

    private static boolean isItem(Uri uri) {
        return isImages(uri) && uri.getPathSegments().size() == 4;
    }

    private static String where(Uri uri, String selection) {
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isImages(uri)) {
            return null;
        }
        // Pending rows stay hidden, as on the device.
        String visible = DatabaseUtils.concatenateWhere(where(uri, selection), "is_pending=0");
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, visible, args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isImages(uri) || isItem(uri)) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        ContentValues v = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        String data = v.getAsString(ImageColumns.DATA);
        if (!v.containsKey(ImageColumns.DISPLAY_NAME)) {
            v.put(ImageColumns.DISPLAY_NAME, data != null ? new File(data).getName() : now + ".jpg");
        }
        if (data == null) {
            String relative = v.containsKey(ImageColumns.RELATIVE_PATH) ? v.getAsString(ImageColumns.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES + "/";
            data = new File(new File(Environment.getExternalStorageDirectory(), relative), v.getAsString(ImageColumns.DISPLAY_NAME)).getPath();
            v.put(ImageColumns.DATA, data);
        }
        // The album is the file's folder, identified as on the device by the hash of its lower-cased path.
        File folder = new File(data).getParentFile();
        v.put(ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
        v.put(ImageColumns.BUCKET_ID, folder.getPath().toLowerCase(Locale.ROOT).hashCode());
        if (!v.containsKey(ImageColumns.DATE_ADDED)) {
            v.put(ImageColumns.DATE_ADDED, now);
        }
        if (!v.containsKey(ImageColumns.DATE_MODIFIED)) {
            v.put(ImageColumns.DATE_MODIFIED, now);
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, v);
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor c = db.query(TABLE, new String[] {ImageColumns.DATA}, where(uri, selection), args(uri, selectionArgs), null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        int n = db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    private String column(Uri uri, String column) {
        if (!isItem(uri)) {
            return null;
        }
        return DatabaseUtils.stringForQuery(helper.getReadableDatabase(),
                "SELECT ifnull(max(" + column + "), '') FROM " + TABLE + " WHERE _id=?", new String[] {uri.getLastPathSegment()});
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = column(uri, ImageColumns.DATA);
        if (data == null || data.isEmpty()) {
            throw new FileNotFoundException("No row for " + uri);
        }
        File file = new File(data);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Only an item Uri can type here; a collection Uri, or a row without a mime_type, gives
        // null, where the system provider answers a collection with a vnd.android.cursor.dir type.
        String type = column(uri, ImageColumns.MIME_TYPE);
        return type == null || type.isEmpty() ? null : type;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return null;
        }
        // Nothing is deleted by this call or by the returned PendingIntent here; where the system
        // removes the rows once the user agrees, a test must call delete itself.
        Intent intent = new Intent(method);
        intent.setClipData((ClipData) extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
