/*
 * Checks how RAW files reach the library and how the outcome is reported. Files arrive picked
 * through the menu, shared into the app or opened in it. The outcome shows as a toast or, while
 * the app is paused, as a notification once the permission is granted. Each test gets its own
 * folder of shared files, which SharedFilesProvider serves, and starts with emptied app storage.
 * Imports run in the background, so every pick or new intent is followed by Host.settle before
 * anything is checked.
 */
package de.ralravik.calibraw;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportsTest {
  /**
   * A fresh temporary folder for each test, whose files the provider serves to the app.
   */
  File shared;

  @Before
  public void shareFolder() throws IOException {
    shared = Files.createTempDirectory("shared").toFile();
    Host.emptyStorage();
  }

  /**
   * A name starting with "missing" gets no file written, so its URI points at nothing and its
   * import fails; any other file holds its own name as text.
   */
  Uri share(String name) throws IOException {
    return Host.share(shared, name, name.startsWith("missing") ? null : name);
  }

  static void pickRaws(CalibRawActivity activity, Uri... uris) {
    Intent data = new Intent();
    for (Uri uri : uris) {
      // The first URI creates the clip data, labelled RAW, and later ones are appended; with no
      // URIs the result carries no clip data at all.
      if (data.getClipData() == null) data.setClipData(ClipData.newRawUri("RAW", uri));
      else data.getClipData().addItem(new ClipData.Item(uri));
    }
    // Menu item 1 must open the document picker; Host.pick answers it with the given result and
    // waits for the import to end.
    assertEquals(Intent.ACTION_OPEN_DOCUMENT,
        Host.pick(activity, 1, Activity.RESULT_OK, data).getAction());
  }

  static File library(CalibRawActivity activity, String name) {
    return new File(activity.library.getStorageRoot(), name);
  }

  @Test
  public void pickedRawsAreImportedAndTheFailuresNamed() throws Exception {
    CalibRawActivity activity = Host.start();
    pickRaws(activity, share("one.dng"), share("missing.dng"));
    assertTrue(library(activity, "one.dng").isFile());
    String toast = ShadowToast.getTextOfLatestToast();
    // The failure is expected under the name import.dng, not missing.dng: the provider returns no
    // row, and so no display name, for a file that does not exist.
    assertTrue(toast, toast.startsWith("Imported:\none.dng\nNot imported:\nimport.dng: "));
    assertEquals("[one.dng]", activity.renderer.photos.toString());

    pickRaws(activity, share("two.nef"));
    // With no failures the toast has no "Not imported" section, and the renderer now holds both
    // photos.
    assertEquals("Imported:\ntwo.nef", ShadowToast.getTextOfLatestToast());
    assertEquals(2, activity.renderer.photos.size());

    // An empty pick is still answered, with a message of its own.
    pickRaws(activity);
    assertEquals("Not imported:\nNo RAW files were selected", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void rawsSharedOrOpenedIntoTheAppAreImported() throws Exception {
    ActivityController<CalibRawActivity> controller = Host.launch(
        new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, share("one.dng")));
    CalibRawActivity activity = controller.get();
    assertTrue(library(activity, "one.dng").isFile());

    // Each later intent reaches the running activity as a new intent; the import it starts must
    // settle before the next is sent.
    controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(
        Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(share("two.dng"), share("three.arw")))));
    Host.settle(activity);
    controller.newIntent(new Intent(Intent.ACTION_VIEW, share("four.cr3")));
    Host.settle(activity);
    assertEquals("Imported:\nfour.cr3", ShadowToast.getTextOfLatestToast());
    // Filtering by isRawName keeps the storage root's other entries out of the comparison.
    assertEquals("[four.cr3, one.dng, three.arw, two.dng]",
        Arrays.toString(Arrays.stream(activity.library.getStorageRoot().list())
            .filter(FileNames::isRawName).sorted().toArray()));
  }

  @Test
  public void staleRawCopiesAreSweptAtStart() throws Exception {
    // The first launch provides the cache folder; it is the second launch below that must sweep
    // it.
    File cache = Host.start().getCacheDir();
    File stale = new File(cache, "raw-import-1/old.dng");
    stale.getParentFile().mkdirs();
    Files.write(stale.toPath(), new byte[1]);
    // Backdated to twice the staleness limit so it counts as stale; notes.txt gets the same age
    // yet must survive, as must the fresh new.dng.
    stale.setLastModified(System.currentTimeMillis() - 2 * StorageManager.STALE_MILLIS);
    File fresh = new File(cache, "new.dng");
    Files.write(fresh.toPath(), new byte[1]);
    File oldNotes = new File(cache, "notes.txt");
    Files.write(oldNotes.toPath(), new byte[1]);
    oldNotes.setLastModified(stale.lastModified());

    // Launching again runs the start-up sweep over the cache.
    Host.launch(new Intent(Intent.ACTION_MAIN));
    assertFalse(stale.exists());
    assertTrue(fresh.exists());
    assertTrue(oldNotes.exists());
  }

  @Test
  public void anImportEndingInTheBackgroundNotifiesOnceAllowed() throws Exception {
    ActivityController<CalibRawActivity> controller = Host.launch(new Intent(Intent.ACTION_MAIN));
    CalibRawActivity activity = controller.get();
    ShadowNotificationManager notifications =
        shadowOf(activity.getSystemService(NotificationManager.class));
    // Pausing first makes the import end while the app is in the background, which must request
    // POST_NOTIFICATIONS under code 1004 and post nothing yet.
    controller.pause();
    pickRaws(activity, share("one.dng"));
    assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);
    assertEquals(0, notifications.size());

    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    // Once the permission is granted, the held result is posted as notification 2001, with the
    // import summary as its text.
    answer(activity, PackageManager.PERMISSION_GRANTED);
    assertEquals("Imported:\none.dng",
        notifications.getNotification(2001).extras.getString("android.text"));
    // Resuming removes the notification and drops the pending message.
    controller.resume();
    assertEquals(0, notifications.size());
    assertNull(activity.notifier.pending);
  }

  @Test
  public void aDeniedPermissionIsNotAskedForAgain() throws Exception {
    ActivityController<CalibRawActivity> controller = Host.launch(new Intent(Intent.ACTION_MAIN));
    CalibRawActivity activity = controller.get();
    controller.pause();
    pickRaws(activity, share("one.dng"));
    answer(activity, PackageManager.PERMISSION_DENIED);

    // A new activity, paused before importing, must neither ask again nor post anything, so the
    // denial outlives the activity that received it.
    CalibRawActivity next = Host.launch(new Intent(Intent.ACTION_MAIN)).pause().get();
    pickRaws(next, share("two.dng"));
    assertNull(shadowOf(next).getLastRequestedPermission());
    assertEquals(0, shadowOf(next.getSystemService(NotificationManager.class)).size());
  }

  /**
   * Delivers the permission answer straight to the activity under request code 1004, as the system
   * would, then waits for any posting it starts.
   */
  static void answer(CalibRawActivity activity, int result) {
    activity.onRequestPermissionsResult(1004,
        new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {result});
    Host.settle(activity);
  }
}
