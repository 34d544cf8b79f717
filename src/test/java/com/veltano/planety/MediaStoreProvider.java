/*
 * Stands in for the device media store in tests: it keeps image and video rows in an in-memory
 * SQLite database and answers queries, type lookups, inserts and file opens on MediaStore URIs.
 * Tests fill it with addImage or add, which insert rows pointing at files on disk. URIs are split
 * by table(), which reads the collection name, and id(), which reads a trailing row id. Both drive
 * every operation. Cursors returned to main-thread queries are kept so a test can check that they
 * were all closed.
 */
package com.veltano.planety;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store in tests: MediaStore's image and video tables in an in-memory SQLite
 * database, served under the authority "media", with the files that their _data column names.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Created in onCreate with no path, so the tables live only in memory for this provider
     * instance.
     */
    private SQLiteDatabase db;
    /**
     * Cursors that main-thread queries returned, kept so screenCursorsClosed can inspect them
     * later.
     */
    private final List<Cursor> screenCursors = new ArrayList<>();

    static MediaStoreProvider register() {
        // Registering under MediaStore.AUTHORITY makes the activity's resolver calls on media URIs
        // reach this provider.
        return Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // images and video get identical columns, named after the collection segment of MediaStore
        // URIs so that table() can use that segment directly.
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                    + " date_modified INTEGER, _data TEXT, _display_name TEXT, _size INTEGER, orientation INTEGER,"
                    + " width INTEGER, height INTEGER, mime_type TEXT, relative_path TEXT)");
        }
        return true;
    }

    /** Writes a real JPEG of that size to the file and lists it in the bucket; returns its _id. */
    long addImage(File file, int width, int height, String bucketId, String bucketName, long dateSeconds) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The row size is the JPEG's real length on disk, read after the stream is closed.
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, file.length(), width, height, bucketId, bucketName, dateSeconds);
    }

    /**
     * Returns the new row's _id, parsed from the URI that insert returns.
     */
    long add(Uri table, File file, long size, int width, int height, String bucketId, String bucketName, long dateSeconds) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("_size", size);
        values.put("width", width);
        values.put("height", height);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("date_modified", dateSeconds);
        return ContentUris.parseId(insert(table, values));
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String id(Uri uri) {
        // A collection URI has three segments and gives null; with a fourth segment the last one
        // is the row id, e.g. "5".
        return uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
    }

    /** Whether every cursor that a screen's own (main thread) query got has been closed. */
    boolean screenCursorsClosed() {
        return screenCursors.stream().allMatch(Cursor::isClosed);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = id(uri);
        if (id != null) {
            // A row URI narrows the query to that id: a selection "x=?" with argument a becomes
            // "_id=? AND (x=?)" with arguments 5 and a.
            selection = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = id;
            if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            selectionArgs = args;
        }
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Only cursors from main-thread queries are recorded; those from other threads are not
        // tracked.
        if (Looper.myLooper() == Looper.getMainLooper()) screenCursors.add(cursor);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // A collection URI has no type here; a row's own mime_type wins, otherwise the type falls
        // back by table.
        if (id(uri) == null) return null;
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
        }
        return table(uri).equals("images") ? "image/jpeg" : "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows inserted without _data get a path under the app's external files directory, e.g.
        // relative_path Pictures and name p.png give media/Pictures/p.png; the folder is created
        // so the caller can write there.
        if (!values.containsKey("_data")) {
            File dir = new File(getContext().getExternalFilesDir(null), "media/" + values.getAsString("relative_path"));
            dir.mkdirs();
            values.put("_data", new File(dir, values.getAsString("_display_name")).getPath());
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The caller's selection is ignored; only the row id taken from the URI decides what is
        // deleted.
        return db.delete(table(uri), "_id=?", new String[]{id(uri)});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the file named by the row's _data with the mode string parsed, e.g. "r" or "w"; a
        // URI matching no row gives FileNotFoundException.
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
