/*
 * Lets the code under test reach real files under external storage through document URIs. register
 * installs the provider under the external storage authority, and tree and document build URIs
 * whose ids are primary: followed by a relative path. The file method maps an id back to a file by
 * dropping that prefix. query describes a single file or lists a directory's children, openFile
 * opens the file itself, and call handles document deletion, removing a file or a whole directory
 * tree. insert, update and delete through the resolver change nothing.
 */
package com.veltano.planety;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The device's external storage documents in tests: documents "primary:<path>" are the files
 * under the external storage root, served under the system's external storage authority.
 */
public class DocumentsProvider extends ContentProvider {
    static final String AUTHORITY = "com.android.externalstorage.documents";

    static void register() {
        Robolectric.buildContentProvider(DocumentsProvider.class).create(AUTHORITY);
    }

    static Uri tree(String path) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + path);
    }

    static Uri document(String path) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, "primary:" + path);
    }

    private static File file(String documentId) {
        // The prefix is only cut off, never checked, so every id must start with primary:.
        return new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String documentId = DocumentsContract.getDocumentId(uri);
        // Without a projection, the five standard document columns are used. With one, columns
        // outside it are left out when rows are added by name.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS});
        // A URI ending in children lists the directory. Each child's id is the parent id plus a
        // slash and the name, for example primary:Other becomes primary:Other/x.txt.
        if (segments.get(segments.size() - 1).equals("children")) {
            for (String name : file(documentId).list()) addRow(cursor, documentId + "/" + name);
        } else if (file(documentId).exists()) {
            addRow(cursor, documentId);
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String documentId) {
        File file = file(documentId);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        // Every file that is not a directory is reported as text/plain, whatever its name.
        row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain");
        row.add(Document.COLUMN_SIZE, file.length());
        // Every row advertises delete support, so callers may delete any document listed here.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE);
    }

    @Override
    public String getType(Uri uri) {
        return file(DocumentsContract.getDocumentId(uri)).isDirectory() ? Document.MIME_TYPE_DIR : "text/plain";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns a mode string such as r or rw into the flags open needs.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Deletion arrives through call, with the document URI in the extras. Other methods are
        // ignored but still get an empty bundle back.
        if (method.equals("android:deleteDocument")) {
            delete(file(DocumentsContract.getDocumentId(extras.getParcelable(DocumentsContract.EXTRA_URI))));
        }
        return new Bundle();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children are removed first, because a directory can only be deleted once it is empty.
        // listFiles returns null for a plain file, which ends the recursion.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
