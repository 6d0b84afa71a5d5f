/*
 * HOST STAND-IN: the content provider of another app that shares its files with CalibRaw, as a
 * file manager or a document picker would. It serves the files and folders of one directory as
 * content://de.ralravik.calibraw.shared/NAME (and as document trees of that name), answering the
 * display name and, for a writable folder, the flag that says it can create children.
 */
package de.ralravik.calibraw;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

public class SharedFilesProvider extends ContentProvider {
  public static final String AUTHORITY = "de.ralravik.calibraw.shared";
  public static File root;

  /** Serves the files beside this one and returns its content URI. */
  public static Uri share(File file) {
    root = file.getParentFile();
    Robolectric.setupContentProvider(SharedFilesProvider.class, AUTHORITY);
    return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getName()).build();
  }

  @Override public boolean onCreate() { return true; }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    File file = new File(root, uri.getLastPathSegment());
    MatrixCursor cursor = new MatrixCursor(projection);
    if (!file.exists()) return cursor;
    Object[] row = new Object[projection.length];
    for (int i = 0; i < projection.length; i++) {
      if (projection[i].equals(DocumentsContract.Document.COLUMN_DISPLAY_NAME)) row[i] = file.getName();
      if (projection[i].equals(DocumentsContract.Document.COLUMN_FLAGS))
        row[i] = file.isDirectory() && file.canWrite() ? DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE : 0;
    }
    cursor.addRow(row);
    return cursor;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    return ParcelFileDescriptor.open(new File(root, uri.getLastPathSegment()),
        ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override public String getType(Uri uri) { return null; }

  @Override public Uri insert(Uri uri, ContentValues values) { return null; }

  @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

  @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
