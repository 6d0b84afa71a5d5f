package de.ralravik.calibraw;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class ImportJobTask implements Runnable {
  public ImportJobTask(Object target, Object payload, int kind) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        CalibRawActivity.startExport((StorageManager) target, (ExportPublisher) payload);
        break;
      case 1:
        StorageManager.importUri((StorageManager) target, (Uri) payload);
        break;
      case 2: {
        ArrayList<Uri> uris = (ArrayList<Uri>) payload;
        FilePicker picker = (FilePicker) target;
        CalibRawActivity activity = picker.activity;
        ImportSpec spec = picker.spec;
        long maximumBytes = spec.maxBytes;
        String label = spec.label;
        File root = new File(activity.getCacheDir(),
            spec.prefix + Long.toUnsignedString(System.nanoTime()));
        try {
          if (!root.mkdirs()) {
            throw new IllegalStateException("Could not create the " + label + " import folder");
          }
          for (int i = 0; i < uris.size(); ++i) {
            Uri uri = uris.get(i);
            String name = picker.queryDisplayName(uri).replaceAll("[/\\\\\u0000]", "-");
            if (name.length() > 120) {
              name = name.substring(name.length() - 120);
            }
            File file = new File(root, i + "-" + name);
            try (InputStream input = activity.getContentResolver().openInputStream(uri);
                 OutputStream output = new FileOutputStream(file)) {
              if (input == null) {
                throw new IllegalStateException("Android storage could not open " + uri);
              }
              IoHelper.copyLimited(
                  input, output, maximumBytes, "A " + label + " file is larger than " + maximumBytes + " bytes");
            }
          }
          activity.runOnUiThread(new ImportCallbackTask(picker, root.getAbsolutePath(), 0));
        } catch (Exception error) {
          File[] partial = root.listFiles();
          if (partial != null) {
            for (File file : partial) {
              file.delete();
            }
          }
          root.delete();
          activity.runOnUiThread(new ImportCallbackTask(picker, error.toString(), 1));
        }
        break;
      }
      default: {
        NotificationJob job = (NotificationJob) payload;
        JobNotifier notifier = (JobNotifier) target;
        notifier.pending = job;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && notifier.activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
          if (!notifier.permissionAsked
              && !notifier.prefs.getBoolean("post-notifications-asked", false)) {
            notifier.permissionAsked = true;
            notifier.activity.requestPermissions(
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1004);
          }
        } else {
          notifier.showResult(job);
        }
      }
    }
  }

  public final int kind;
  public final Object target;
  public final Object payload;
}
