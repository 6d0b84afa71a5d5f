/*
 * Test helper: launches CalibRawActivity on a device with shared storage, emptied for each test,
 * answers its pickers with shared files and lets the app's background jobs finish.
 */
package de.ralravik.calibraw;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public abstract class Host {
  public static ActivityController<CalibRawActivity> launch(Intent intent) {
    ShadowEnvironment.addExternalDir("storage");
    ActivityController<CalibRawActivity> controller =
        Robolectric.buildActivity(CalibRawActivity.class, intent).setup();
    settle(controller.get());
    return controller;
  }

  /** Waits until the UI thread, the worker and the app's own threads have nothing left to do. */
  public static void settle(CalibRawActivity activity) {
    try {
      for (int round = 0; round < 4; round++) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet())
          if (thread.getName().startsWith("CalibRaw ")
              && !thread.getName().equals("CalibRaw worker")) thread.join(5000);
        if (!activity.executor.isShutdown()) activity.executor.submit(() -> { }).get();
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Tests of one run share the storage folder, so each begins by emptying it. */
  public static void emptyStorage() {
    File storage = ShadowEnvironment.addExternalDir("storage");
    try {
      if (storage.exists()) Files.walkFileTree(storage.toPath(), new DeletingFileVisitor());
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  /** Shares a file of folder through the provider; with null text the file stays missing. */
  public static Uri share(File folder, String name, String text) throws IOException {
    File file = new File(folder, name);
    if (text != null) Files.write(file.toPath(), text.getBytes());
    return SharedFilesProvider.share(file);
  }

  /** Picks from a menu item, answers with the given result and returns the picker's request. */
  public static Intent pick(CalibRawActivity activity, int item, int result, Intent data) {
    shadowOf(activity).clickMenuItem(item);
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(request.intent, result, data);
    settle(activity);
    return request.intent;
  }

  public static CalibRawActivity start() {
    emptyStorage();
    return launch(new Intent(Intent.ACTION_MAIN)).get();
  }

  public static void settle(BooleanSupplier done) {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("background job did not finish", done.getAsBoolean());
  }
}
