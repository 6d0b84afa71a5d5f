/*
 * STAND-IN for CalibRaw's native GPU renderer, which is not rebuilt here. It draws and edits
 * nothing: it keeps what the app hands it (the two report listeners, the library storage, the
 * published folders and photos, the LUT folder, the watermark and the profile text) and shows that
 * as text on its view, so that a run can be read. Events queued for the renderer's thread run at
 * once on the caller's thread.
 */
package de.ralravik.calibraw;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

public final class NativeRenderer {
  public NativeRenderer(Context context) {
    view = new TextView(context);
    refresh();
  }

  public void setListeners(ProgressListener progress, ReportListener reports) {
    this.progress = progress;
    this.reports = reports;
  }

  public void setStorage(DocumentStore storage) { this.storage = storage; }

  public void clearLibrary() {
    folders.clear();
    photos.clear();
  }

  public void addFolder(String path, String name) { folders.add(name + " (" + path + ")"); }

  public void addPhoto(String folder, String name, String uri) {
    photos.add((folder.isEmpty() ? "" : folder + "/") + name);
  }

  public void setLutFolder(String path) { lutFolder = path; refresh(); }

  public void setWatermark(String path) { watermark = path; refresh(); }

  public void setProfile(String text) { profile = text; refresh(); }

  public void queueEvent(Runnable event) { event.run(); }

  public void refresh() {
    view.setText("CalibRaw renderer stand-in\nFolders: " + folders + "\nPhotos: " + photos
        + "\nLUT folder: " + lutFolder + "\nWatermark: " + watermark
        + "\nProfile: " + (profile == null ? null : profile.length() + " characters"));
  }

  public final TextView view;
  public final ArrayList<String> folders = new ArrayList<>();
  public final ArrayList<String> photos = new ArrayList<>();
  public ProgressListener progress;
  public ReportListener reports;
  public DocumentStore storage;
  public String lutFolder;
  public String watermark;
  public String profile;
}
