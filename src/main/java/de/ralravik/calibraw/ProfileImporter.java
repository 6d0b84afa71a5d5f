/*
 * Imports a camera profile picked by the user: its text is read on the worker, handed to the
 * renderer, and the user is told how it went.
 */
package de.ralravik.calibraw;

import android.net.Uri;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ProfileImporter {
  public ProfileImporter(CalibRawActivity activity) {
    this.activity = activity;
    this.picker = new FilePicker(activity, new ImportSpec("profile", "*/*", 1, 4 * 1024 * 1024,
        "profile-import-", "profile"), null);
  }

  // Runs on the worker.
  public static void importProfile(ProfileImporter p, Uri uri, String name) {
    String error = "";
    try (InputStream input = p.activity.getContentResolver().openInputStream(uri)) {
      if (input == null) throw new IllegalStateException("Android storage could not open " + uri);
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      IoHelper.copyLimited(input, text, p.picker.spec.maxBytes,
          "A profile is larger than " + p.picker.spec.maxBytes + " bytes");
      p.activity.runOnUiThread(new ImportTask(p, text.toString(StandardCharsets.UTF_8), 0));
    } catch (Exception e) {
      error = String.valueOf(e.getMessage());
    }
    p.activity.runOnUiThread(new DispatchTask(p, name, error, 0));
  }

  // On the renderer's thread.
  public static void deliverText(ProfileImporter p, String text) {
    p.activity.renderer.setProfile(text);
  }

  // On the UI thread.
  public static void finishImport(ProfileImporter p, String name, String error) {
    Toast.makeText(p.activity, error.isEmpty() ? "Imported profile " + name
        : "Could not import profile " + name + ": " + error, Toast.LENGTH_LONG).show();
  }

  public final CalibRawActivity activity;
  /** Builds the profile picker's request, names the picked file and caps its size. */
  public final FilePicker picker;
}
