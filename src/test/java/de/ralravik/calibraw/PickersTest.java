/*
 * Drives the menu pickers for LUTs, the watermark, the profile and a linked folder, answering each
 * through Host.pick. It then checks what the renderer received, what the picker request asked for
 * and which toast appeared. Shared files come from a temporary folder for each test, served by
 * SharedFilesProvider.
 */
package de.ralravik.calibraw;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
  File shared;
  CalibRawActivity activity;

  @Before
  public void start() throws IOException {
    shared = Files.createTempDirectory("shared").toFile();
    activity = Host.start();
  }

  /**
   * A null text leaves the file unwritten, yet the call still points the provider at the folder
   * and returns a URI.
   */
  Uri share(String name, String text) throws IOException {
    return Host.share(shared, name, text);
  }

  Intent pick(int item, int result, Intent data) {
    return Host.pick(activity, item, result, data);
  }

  @Test
  public void lutsReachTheRendererAndReplaceTheLastImport() throws Exception {
    Uri lut = share("warm.cube", "LUT_3D_SIZE 2");
    ClipData many = ClipData.newRawUri("LUT", lut);
    // This makes 257 clip items of the same file, one more than the 256 the import keeps.
    for (int i = 1; i < 257; i++) many.addItem(new ClipData.Item(lut));
    Intent data = new Intent();
    data.setClipData(many);
    Intent request = pick(2, Activity.RESULT_OK, data);
    assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    // Files are stored under an index prefix from 0- to 255-, so repeated names do not clash; the
    // 257th item is dropped.
    File first = new File(activity.renderer.lutFolder);
    assertEquals(256, first.list().length);
    assertTrue(new File(first, "255-warm.cube").isFile());

    // A single pick arrives as data, not clip data; it replaces the whole LUT folder with a new
    // one and deletes the old one.
    pick(2, Activity.RESULT_OK, new Intent().setData(lut));
    assertEquals("[0-warm.cube]", Arrays.toString(new File(activity.renderer.lutFolder).list()));
    assertFalse(first.exists());
  }

  @Test
  public void aWatermarkThatCannotBeReadIsReportedAndACancelIsQuiet() throws Exception {
    // A cancel shows no toast; an unreadable image shows an error and leaves no watermark set.
    pick(3, Activity.RESULT_CANCELED, null);
    assertNull(ShadowToast.getLatestToast());
    Intent request = pick(3, Activity.RESULT_OK, new Intent().setData(share("missing.png", null)));
    assertEquals("image/*", request.getType());
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Watermark import failed: "));
    assertNull(activity.renderer.watermark);

    pick(3, Activity.RESULT_OK, new Intent().setData(share("logo.png", "png")));
    // The watermark is stored under index prefix 0 in the folder the renderer holds.
    assertTrue(new File(activity.renderer.watermark, "0-logo.png").isFile());
  }

  @Test
  public void aProfileIsHandedToTheRendererAsText() throws Exception {
    pick(4, Activity.RESULT_OK, new Intent().setData(share("look.xmp", "<x:xmpmeta/>")));
    assertEquals("<x:xmpmeta/>", activity.renderer.profile);
    assertEquals("Imported profile look.xmp", ShadowToast.getTextOfLatestToast());

    // A failed profile import keeps the previous profile text.
    pick(4, Activity.RESULT_OK, new Intent().setData(share("missing.xmp", null)));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not import profile profile: "));
    assertEquals("<x:xmpmeta/>", activity.renderer.profile);
  }

  @Test
  public void aWritableFolderIsLinkedAndTheNextPickerOpensThere() throws Exception {
    new File(shared, "Raws").mkdir();
    // This only points the provider's root at the shared folder; Raws was created above as a
    // writable directory.
    share("Raws", null);
    Uri tree = DocumentsContract.buildTreeDocumentUri(SharedFilesProvider.AUTHORITY, "Raws");
    Intent request = pick(5, Activity.RESULT_OK, new Intent().setData(tree));
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
    // The first folder picker carries no extras, because no folder is linked yet.
    assertNull(request.getExtras());
    assertTrue(activity.renderer.folders.contains("Raws (" + tree + ")"));

    // Once a folder is linked, the next folder picker request carries that folder's document URI
    // as its initial location.
    request = pick(5, Activity.RESULT_CANCELED, null);
    assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "Raws"),
        request.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.class));
  }

  @Test
  public void aFolderThatCannotTakeNewFilesIsRefusedAndItsGrantReleased() throws Exception {
    share("photo.dng", "raw");
    // A tree on a plain file reports no FLAG_DIR_SUPPORTS_CREATE, so the link is refused, its
    // persisted grant released and nothing published.
    Uri tree = DocumentsContract.buildTreeDocumentUri(SharedFilesProvider.AUTHORITY, "photo.dng");
    pick(5, Activity.RESULT_OK, new Intent().setData(tree));
    assertEquals("Link folder: CalibRaw cannot save edits in this folder. Choose one it can write to.",
        ShadowToast.getTextOfLatestToast());
    assertTrue(activity.getContentResolver().getPersistedUriPermissions().isEmpty());
    assertTrue(activity.renderer.folders.isEmpty());
  }
}
