/*
 * Exercises the library storage through the DocumentStore that the activity hands the renderer, on
 * real files under the store's default folder. It covers folder creation and the folder index,
 * photo listings with their sidecars, and renames and deletes that carry sidecars along. It also
 * covers edit sidecar writes and reads, stream imports with a size cap, publishing the library at
 * launch, the eviction order of cached files and the capped copy helper. Host.start empties the
 * storage before each test.
 */
package de.ralravik.calibraw;

import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.PriorityQueue;

import static org.junit.Assert.*;

/** The library's jobs, reached as the renderer reaches them: through the store the app hands it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStorageTest {
  CalibRawActivity activity;
  /**
   * The store the renderer received, so each call here follows the renderer's own path into the
   * library.
   */
  DocumentStore store;
  /**
   * The library root on disk; the relative paths in the tests resolve against it.
   */
  File root;

  @Before
  public void start() {
    activity = Host.start();
    store = activity.renderer.storage;
    root = new File(store.getDefaultFolder());
  }

  /**
   * Writes UTF-8 text at a path relative to the root; the parent folder must already exist.
   */
  File write(String relative, String text) throws IOException {
    File file = new File(root, relative);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * Sorted, because File.list returns names in no fixed order.
   */
  String[] libraryNames() {
    String[] names = root.list();
    Arrays.sort(names);
    return names;
  }

  /**
   * Reads the whole stream as UTF-8 and closes it, including streams the store opened.
   */
  static String read(InputStream input) throws IOException {
    try (InputStream in = input) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
  }

  @Test
  public void newFoldersAreIndexedPreOrderAndStayInsideTheLibrary() throws Exception {
    // Returns the relative path of the new folder; the order in which folders are created does not
    // affect the index.
    assertEquals("b", store.buildPath("", "b"));
    assertEquals("a", store.buildPath("", "a"));
    assertEquals("a/x", store.buildPath("a", "x"));
    // The index lists folders pre-order and sorted, one per line as encoded path, tab and name;
    // the slash in a/x is percent-encoded as %2F.
    assertEquals("a\ta\na%2Fx\tx\nb\tb\n", store.getLatestFolderName());
    // A duplicate name, a parent that escapes the root and an unknown parent each fail with a
    // different exception, and nothing is created outside the root.
    assertThrows(IllegalStateException.class, () -> store.buildPath("", "a"));
    assertThrows(IOException.class, () -> store.buildPath("..", "out"));
    assertThrows(IllegalArgumentException.class, () -> store.buildPath("missing", "x"));
    assertFalse(new File(root.getParentFile(), "out").exists());
  }

  @Test
  public void listsImagesOfAFolderWithTheirSidecars() throws Exception {
    store.buildPath("", "a");
    File raw = write("a/one.dng", "raw");
    write("a/one.dng.calibraw", "edit!");
    write("a/two.jpg", "jpg");
    write("a/notes.txt", "no");
    @SuppressWarnings("unchecked")
    ArrayList<PhotoEntry> photos = store.listFiles2("a");
    assertEquals(2, photos.size());
    // The listing order is not fixed, so the two entries are told apart by name.
    PhotoEntry one = photos.get(0).name.equals("one.dng") ? photos.get(0) : photos.get(1);
    PhotoEntry two = photos.get(0) == one ? photos.get(1) : photos.get(0);
    assertEquals(Uri.fromFile(raw).toString(), one.uri);
    // The time is in whole seconds; sidecarBytes is the sidecar's length, 5 for "edit!", and -1
    // when there is no sidecar.
    assertEquals(raw.lastModified() / 1000, one.modifiedSeconds);
    assertEquals(5, one.sidecarBytes);
    assertEquals(-1, two.sidecarBytes);
    // sha256 resolves the folder path, so a/../a yields a; an unknown folder is refused there and
    // when listing.
    assertEquals("a", store.sha256("a/../a"));
    assertThrows(IllegalArgumentException.class, () -> store.sha256("gone"));
    assertThrows(IllegalStateException.class, () -> store.listFiles2("gone"));
  }

  @Test
  public void renamingAndDeletingCarryTheSidecars() throws Exception {
    File raw = write("one.dng", "raw");
    write("one.dng.calibraw", "edit");
    write("one.dng.calibraw-denoise", "denoise");
    write("two.dng", "other");
    // Renaming onto an existing name is refused; otherwise the raw moves and every sidecar goes
    // with it.
    assertThrows(IllegalStateException.class,
        () -> store.getOrCreateDocument(Uri.fromFile(raw), "one.dng", "two.dng"));
    Uri renamed = store.getOrCreateDocument(Uri.fromFile(raw), "one.dng", "three.dng");
    assertEquals("three.dng", renamed.getLastPathSegment());
    assertFalse(raw.exists());
    // openNamedStream reads the .calibraw sidecar of the named raw.
    assertEquals("edit", read(store.openNamedStream(renamed, "three.dng")));
    assertTrue(store.documentExists(renamed, "three.dng", ".calibraw-denoise"));

    // delete keeps the raw itself but drops its sidecars, as the two checks show.
    store.delete(renamed, "three.dng");
    assertTrue(new File(root, "three.dng").exists());
    assertFalse(store.documentExists(renamed, "three.dng", ".calibraw-denoise"));
    write("three.dng.calibraw-people", "people");
    // rename with the same name removes the raw and every sidecar, including one written after the
    // delete.
    store.rename(renamed, "three.dng");
    assertArrayEquals(new String[] {".nomedia", "two.dng"}, libraryNames());
  }

  @Test
  public void editSidecarsAreSavedReadAndRemoved() throws Exception {
    Uri raw = Uri.fromFile(write("one.dng", "raw"));
    File source = File.createTempFile("edit", ".json");
    Files.write(source.toPath(), "first".getBytes(StandardCharsets.UTF_8));
    // Copying the edit twice replaces the sidecar; the returned path must match what computeDigest
    // gives for the .calibraw suffix.
    store.copyFileToFolder(source, raw, "one.dng");
    Files.write(source.toPath(), "second".getBytes(StandardCharsets.UTF_8));
    String path = store.copyFileToFolder(source, raw, "one.dng");
    assertEquals(path, store.computeDigest(raw, "one.dng", ".calibraw"));
    assertEquals("second", read(store.openNamedStream(raw, "one.dng")));
    assertTrue(store.documentExists(raw, "one.dng", ".calibraw"));
    // writeFile with the suffix removes that sidecar, so reading returns null and the root is back
    // to two entries.
    store.writeFile(raw, "one.dng", ".calibraw");
    assertNull(store.openNamedStream(raw, "one.dng"));
    assertEquals(2, root.list().length);
    // A name of .. is refused rather than resolved outside the library.
    assertThrows(IllegalArgumentException.class, () -> store.openNamedStream(raw, ".."));

    // overwrite accepts only the raw's own name and a file inside the library; afterwards the raw
    // still reads as its three bytes.
    store.overwrite(raw, "one.dng");
    assertThrows(IllegalArgumentException.class, () -> store.overwrite(raw, "two.dng"));
    assertThrows(IllegalArgumentException.class,
        () -> store.overwrite(Uri.fromFile(source), source.getName()));
    assertEquals("raw", read(store.openInputStream2(raw)));
    try (ParcelFileDescriptor fd = store.openFileDescriptor2(raw)) { assertEquals(3, fd.getStatSize()); }
  }

  @Test
  public void importsAStreamAndLeavesNothingWhenItFails() throws Exception {
    // The directory part of the source name is dropped, so DCIM/one.dng lands as one.dng at the
    // root.
    ImportResult result = store.importStream(
        new ByteArrayInputStream("raw".getBytes(StandardCharsets.UTF_8)), "DCIM/one.dng", "");
    assertEquals("one.dng", result.name);
    assertEquals("raw", read(store.openInputStream2(result.uri)));

    // A source claiming more than the cap in one read is refused before anything is written.
    InputStream huge = new InputStream() {
      @Override public int read() { return 0; }
      @Override public int read(byte[] b) { return Integer.MAX_VALUE; }
    };
    CalibRawStateException e = assertThrows(CalibRawStateException.class,
        () -> store.importStream(huge, "big.dng", ""));
    assertEquals("RAW files larger than 2000000000 bytes cannot be imported", e.getMessage());
    // Nothing of big.dng is left behind.
    assertArrayEquals(new String[] {".nomedia", "one.dng"}, libraryNames());
  }

  @Test
  public void theLibraryIsPublishedToTheRendererAtStart() throws Exception {
    store.buildPath("", "trip");
    write("trip/one.dng", "raw");
    write("top.nef", "raw");
    // A second launch reads the library from disk and publishes folders as "name (path)" and
    // photos with their folder prefix, top-level ones bare.
    NativeRenderer next = Host.launch(new Intent(Intent.ACTION_MAIN)).get().renderer;
    assertEquals("[trip (trip)]", next.folders.toString());
    assertEquals("[top.nef, trip/one.dng]", next.photos.toString());
  }

  @Test
  public void evictionDropsTheOldestAndTiesByListingOrder() {
    // The comparator puts the oldest modification time first and breaks ties by listing index, the
    // third constructor argument; adding in mixed order shows that insertion order plays no part.
    PriorityQueue<CachedFile> heap = new PriorityQueue<>(LibraryStorage.lastModifiedOrder);
    CachedFile late = new CachedFile(new File("late"), 2000, 0);
    CachedFile firstListed = new CachedFile(new File("first"), 1000, 1);
    CachedFile secondListed = new CachedFile(new File("second"), 1000, 2);
    heap.add(late);
    heap.add(secondListed);
    heap.add(firstListed);
    assertSame(firstListed, heap.poll());
    assertSame(secondListed, heap.poll());
  }

  @Test
  public void copiesUpToTheCapAndNoByteMore() throws Exception {
    byte[] ten = new byte[10];
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Exactly the cap is allowed and returns the count; one byte over throws
    // CalibRawStateException.
    assertEquals(10, IoHelper.copyLimited(new ByteArrayInputStream(ten), out, 10, "too big"));
    assertThrows("too big", CalibRawStateException.class,
        () -> IoHelper.copyLimited(new ByteArrayInputStream(new byte[11]), out, 10, "too big"));
  }
}
