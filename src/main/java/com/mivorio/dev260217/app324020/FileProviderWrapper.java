/*
 * A read-only content provider over the app's files folder. getUriForFile builds a URI from a
 * file's name, and every later call (openFile, getType, query) maps that URI back to a file in
 * getFilesDir through fileFor. Insert, delete and update always throw, so other apps can only read
 * a file, ask its type and read its name and size.
 */
package com.mivorio.dev260217.app324020;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves files of the app's files folder to other apps, read-only, under
 * content://&lt;authority&gt;/&lt;file name&gt;; the manifest names it as the app's provider.
 */
public class FileProviderWrapper extends ContentProvider {

    /** The content URI under which this provider serves a file of the files folder. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath(file.getName()).build();
    }

    private File fileFor(Uri uri) {
        // The URI's last segment is resolved under getFilesDir. That segment is the name
        // getUriForFile appended.
        return new File(getContext().getFilesDir(), uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, because files are resolved on each call.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored, and the file is always opened read-only. A missing file
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The type comes from the URI's extension, so .../a.pdf gives application/pdf. The result
        // is null when there is no extension or the extension is unknown.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileFor(uri);
        // Answers with the two openable columns that receivers read for a display name and a size.
        // The projection and selection are ignored.
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        // File.length gives 0 for a file that doesn't exist, so the query still returns one row.
        cursor.addRow(new Object[] { file.getName(), file.length() });
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every write is refused, which keeps the provider read-only.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
