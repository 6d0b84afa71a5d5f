/*
 * Imports RAWs that are shared into the app or picked from its menu into the library root, each
 * through LibraryStorage.importStream under the name the content resolver gives, and reports the
 * result on the UI thread. At start it sweeps stale RAW copies from the app's cache.
 */
package de.ralravik.calibraw;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class StorageManager {
  /** RAW copies in the cache older than a day are stale. */
  public static final long STALE_MILLIS = 24L * 60 * 60 * 1000;

  public StorageManager(CalibRawActivity activity, LibraryStorage library) {
    this.activity = activity;
    this.library = library;
    this.picker = new FilePicker(activity, new ImportSpec("RAW", "*/*", Integer.MAX_VALUE,
        2000000000L, "raw-import-", "import.dng"), null);
  }

  // Runs on its own thread for one RAW shared or opened into the app.
  public static void importUri(StorageManager m, Uri uri) {
    StringBuilder names = new StringBuilder();
    StringBuilder errors = new StringBuilder();
    importOne(m, uri, names, errors);
    m.activity.runOnUiThread(new DispatchTask(m, names.toString(), errors.toString(), 2));
  }

  // Runs on the worker for several shared RAWs.
  public static void processFiles(StorageManager m, ArrayList uris) {
    StringBuilder names = new StringBuilder();
    StringBuilder errors = new StringBuilder();
    for (Object uri : uris) importOne(m, (Uri) uri, names, errors);
    m.activity.runOnUiThread(new DispatchTask(m, names.toString(), errors.toString(), 2));
  }

  // Runs on the worker for the RAWs picked from the menu.
  public static void importFiles(StorageManager m, List uris, ImportCompletion completion) {
    StringBuilder names = new StringBuilder();
    StringBuilder errors = new StringBuilder();
    if (uris.isEmpty()) errors.append("No RAW files were selected");
    for (Object uri : uris) importOne(m, (Uri) uri, names, errors);
    completion.complete(names.toString(), errors.toString());
  }

  // Appends the imported name to names, or the name and the reason to errors, one per line.
  public static void importOne(StorageManager m, Uri uri, StringBuilder names,
      StringBuilder errors) {
    String name = m.picker.queryDisplayName(uri);
    try (InputStream input = m.activity.getContentResolver().openInputStream(uri)) {
      if (input == null) throw new IllegalStateException("Android storage could not open " + uri);
      ImportResult result = m.library.importStream(input, name, "");
      names.append(names.length() == 0 ? "" : "\n").append(result.name);
    } catch (Exception e) {
      Log.w("CalibRaw", "Could not import " + name, e);
      errors.append(errors.length() == 0 ? "" : "\n").append(name).append(": ")
          .append(e.getMessage());
    }
  }

  public static String resultMessage(String names, String error) {
    String message = names == null || names.isEmpty() ? "" : "Imported:\n" + names;
    if (error != null && !error.isEmpty())
      message += (message.isEmpty() ? "" : "\n") + "Not imported:\n" + error;
    return message;
  }

  // On the UI thread: tells the user and refreshes the renderer's library.
  public static void finishOperation(StorageManager m, String names, String error) {
    Toast.makeText(m.activity, resultMessage(names, error), Toast.LENGTH_LONG).show();
    CalibRawActivity.publishLibrary(m.activity, 1);
  }

  // Runs on the worker at start: roots are the folders that hold temporary RAW copies.
  public static void processPendingFiles(StorageManager m, ArrayList roots) {
    long cutoff = System.currentTimeMillis() - STALE_MILLIS;
    for (Object root : roots) {
      try {
        File canonical = ((File) root).getCanonicalFile();
        LibraryStorage.deleteStaleFiles(canonical, canonical, cutoff, 0);
      } catch (Exception e) {
        Log.w("CalibRaw", "Could not sweep stale RAW copies in " + root, e);
      }
    }
  }

  public static void deleteStaleFile(File file, long cutoff) {
    if (file.lastModified() < cutoff) deleteRawTemporaryFile(file, "stale RAW copy");
  }

  public static String storageLimitMessage(long limit) {
    return "RAW files larger than " + limit + " bytes cannot be imported";
  }

  public static void deleteRawTemporaryFile(File file, String label) {
    if (!file.delete() && file.exists()) Log.w("CalibRaw", "Could not delete " + label + ": " + file);
  }

  public final CalibRawActivity activity;
  public final LibraryStorage library;
  /** Builds the RAW picker's request and names picked or shared files. */
  public final FilePicker picker;
}
