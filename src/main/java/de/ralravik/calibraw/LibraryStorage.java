/*
 * Keeps a RAW photo library as plain files under a ".library" directory in the app's external
 * media storage, and implements DocumentStore on it. Each operation resolves the root through
 * getStorageRoot, which creates the root and a .nomedia marker on demand; folder paths from
 * callers are relative to that root and resolved with FileNames. Each RAW has sidecars beside it,
 * named from the RAW name with ".calibraw", ".calibraw-denoise" and ".calibraw-people" extensions,
 * and the rename and delete paths carry these along. Sidecar copies and imports are first written
 * to a temporary file, synced, and then moved into place. File URIs are opened directly; other
 * schemes go through the activity's ContentResolver.
 */
package de.ralravik.calibraw;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.PriorityQueue;

/** File storage for the RAW library in Android's shared media directories. */
public final class LibraryStorage implements DocumentStore {
  /**
   * Heap order for listFiles2: the entry this comparator ranks lowest sits at the head and is
   * evicted first.
   */
  public static final EntryComparator lastModifiedOrder = new EntryComparator(2);
  public final Activity activity;

  public LibraryStorage(Activity activity) { this.activity = activity; }

  /**
   * Uses only the first non-null media dir; if its ".library" folder cannot be created this throws
   * rather than trying later dirs. A missing .nomedia marker is only logged, and the root is still
   * returned. Throws when getExternalMediaDirs is null or holds only nulls.
   */
  public File getStorageRoot() {
    File[] mediaDirs = activity.getExternalMediaDirs();
    if (mediaDirs != null) {
      for (File media : mediaDirs) {
        if (media == null) continue;
        File root = new File(media, ".library");
        if (!root.isDirectory() && !root.mkdirs())
          throw new IllegalStateException("Could not create " + root);
        File nomedia = new File(root, ".nomedia");
        try {
          if (nomedia.exists() || nomedia.createNewFile()) return root;
          Log.w("CalibRaw", "Could not create .nomedia marker in " + root);
        } catch (Exception e) {
          Log.w("CalibRaw", "Could not create .nomedia marker in " + root, e);
        }
        return root;
      }
    }
    throw new IllegalStateException(
        "Android shared media storage is unavailable");
  }

  /**
   * Checked exceptions from libraryChild become IllegalStateException; a missing folder also
   * throws.
   */
  public File getLibraryFolder(String relativePath) {
    try {
      File folder = FileNames.libraryChild(getStorageRoot(), relativePath);
      if (!folder.isDirectory())
        throw new IllegalStateException(
            "The selected RAW library folder no longer exists");
      return folder;
    } catch (RuntimeException e) {
      // Rethrown as is, so the not-a-directory error above is not rewrapped by the generic handler
      // below.
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(
          "The selected RAW library folder is invalid", e);
    }
  }

  @Override public String getDefaultFolder() {
    return getStorageRoot().getAbsolutePath();
  }

  // Lists at most 10000 folders, 64 levels deep, one "path\tname" line each.
  public static void appendIndex(File root, File folder, StringBuilder out,
      int depth, int[] count) throws IOException {
    // count is a one-element array shared across the recursion, so the 10000 cap applies to the
    // whole tree, not to each level.
    if (depth >= 64 || count[0] >= 10000) return;
    File[] children = folder.listFiles(new DirectoryFilter());
    if (children == null) return;
    // Sorted so the index follows EntryComparator(3) rather than listFiles' unspecified order.
    Arrays.sort(children, new EntryComparator(3));
    for (File child : children) {
      if (count[0] >= 10000) return;
      // Both fields are Uri-encoded, so a tab or newline inside a name cannot break the line
      // format.
      out.append(Uri.encode(FileNames.relativePath(root, child))).append('\t')
          .append(Uri.encode(child.getName())).append('\n');
      count[0]++;
      // Pre-order: a folder's line comes before the lines of its descendants.
      appendIndex(root, child, out, depth + 1, count);
    }
  }

  /**
   * Despite its name, returns the whole folder index from appendIndex; it is empty when the root
   * has no subfolders.
   */
  @Override
  public String getLatestFolderName() throws IOException {
    File root = getStorageRoot();
    StringBuilder out = new StringBuilder();
    appendIndex(root, root, out, 0, new int[] {0});
    return out.toString();
  }

  /**
   * Creates exactly one new folder inside an existing parent and returns its path relative to the
   * root; an existing folder is an error, never reused.
   */
  @Override public String buildPath(String parentRelativePath, String name)
      throws IOException {
    File root = getStorageRoot();
    File parent = FileNames.libraryChild(root, parentRelativePath);
    if (!parent.isDirectory())
      throw new IllegalArgumentException(
          "The parent RAW library folder does not exist");
    String stable = FileNames.sanitizeName(name);
    File folder = new File(parent, stable);
    if (folder.exists()) throw new IllegalStateException(
        stable + " already exists");
    if (!folder.mkdir())
      throw new IllegalStateException(
          "Android storage could not create folder " + stable);
    return FileNames.relativePath(root, folder);
  }

  /**
   * Returns null, not an exception, when the RAW has no ".calibraw" sidecar for editName.
   */
  @Override public InputStream openNamedStream(Uri raw, String editName)
      throws FileNotFoundException {
    File folder = new File(raw.getPath()).getParentFile();
    File edit = new File(folder, FileNames.sidecarName(editName, ".calibraw"));
    return edit.isFile() ? new FileInputStream(edit) : null;
  }

  @Override public String copyFileToFolder(File source, Uri rawTarget,
      String sidecarName) throws IOException {
    File folder = new File(rawTarget.getPath()).getParentFile();
    if (!folder.isDirectory() && !folder.mkdirs())
      throw new IllegalStateException("Could not create " + folder);
    // Replaces any existing sidecar, atomically where the file system allows.
    File target = new File(folder, FileNames.sidecarName(sidecarName, ".calibraw"));
    // Created in the target folder, so the later move stays on one file system and can be atomic.
    File temporary = File.createTempFile(".calibraw-sidecar-", ".part", folder);
    boolean published = false;
    try {
      try (FileInputStream input = new FileInputStream(source);
           FileOutputStream output = new FileOutputStream(temporary)) {
        // Copy stops with an error past 134217728 bytes (128 MiB).
        IoHelper.copyLimited(input, output, 134217728L,
            "File exceeds the allowed size");
        // Synced before the move, so the bytes are on disk before they replace an existing
        // sidecar.
        output.getFD().sync();
      }
      try {
        Files.move(temporary.toPath(), target.toPath(),
            StandardCopyOption.ATOMIC_MOVE,
            StandardCopyOption.REPLACE_EXISTING);
      } catch (AtomicMoveNotSupportedException unsupported) {
        // Fallback still replaces the target, but a reader could briefly see the old or the new
        // file.
        Files.move(temporary.toPath(), target.toPath(),
            StandardCopyOption.REPLACE_EXISTING);
      }
      // Set only after the move succeeds; on any earlier failure the finally block deletes the
      // temporary file.
      published = true;
      return target.getAbsolutePath();
    } finally {
      if (!published) {
        try {
          // A false return from delete is only warned about when the file is still there.
          if (!temporary.delete() && temporary.exists())
            Log.w("CalibRaw",
                "Could not delete unpublished sidecar temporary file; the RAW library scavenger will retry: "
                + temporary);
        } catch (RuntimeException e) {
          Log.w("CalibRaw",
              "Could not delete unpublished sidecar temporary file; the RAW library scavenger will retry: "
              + temporary, e);
        }
      }
    }
  }

  @Override public boolean documentExists(Uri rawUri, String name,
      String fileExtension) {
    return sidecarFile(rawUri, name, fileExtension).isFile();
  }

  /**
   * Renames the RAW to newName and carries its sidecars. Only the RAW and the main sidecar are
   * checked for collisions beforehand.
   */
  @Override public Uri getOrCreateDocument(Uri current, String oldName,
      String newName) {
    File raw = new File(current.getPath());
    File folder = raw.getParentFile();
    File renamedRaw = new File(folder, newName);
    File oldSidecar = new File(folder, FileNames.sidecarName(oldName, ".calibraw"));
    File newSidecar = new File(folder, FileNames.sidecarName(newName, ".calibraw"));
    if (renamedRaw.exists() || newSidecar.exists())
      throw new IllegalStateException(newName + " already exists");
    // The RAW is renamed first; if the main sidecar then fails, the RAW is renamed back so the
    // pair stays matched.
    if (!raw.renameTo(renamedRaw))
      throw new IllegalStateException(
          "Android storage could not rename the RAW file");
    if (oldSidecar.isFile() && !oldSidecar.renameTo(newSidecar)) {
      if (!renamedRaw.renameTo(raw))
        throw new IllegalStateException(
            "The RAW was renamed, but its sidecar and RAW rollback both failed");
      throw new IllegalStateException(
          "Android storage could not rename the RAW sidecar");
    }
    // Denoise and people sidecars are optional; failures here are only logged and the RAW keeps
    // its new name.
    renameSidecar(folder, FileNames.sidecarName(oldName, ".calibraw-denoise"),
        FileNames.sidecarName(newName, ".calibraw-denoise"),
        "AI-denoise result");
    renameSidecar(folder, FileNames.sidecarName(oldName, ".calibraw-people"),
        FileNames.sidecarName(newName, ".calibraw-people"),
        "people analysis");
    return Uri.fromFile(renamedRaw);
  }

  /**
   * No-op when the old sidecar does not exist.
   */
  public static void renameSidecar(File folder, String oldName,
      String newName, String label) {
    File old = new File(folder, oldName);
    if (old.isFile() && !old.renameTo(new File(folder, newName)))
      Log.w("CalibRaw", "Renamed RAW but could not keep its " + label);
  }

  /**
   * Despite its name, deletes the sidecar for name and type; an absent sidecar is not an error.
   */
  @Override public void writeFile(Uri raw, String name, String type) {
    File sidecar = sidecarFile(raw, name, type);
    if (sidecar.exists() && !sidecar.delete())
      throw new IllegalStateException("Could not remove " + sidecar);
  }

  /**
   * Streams the import into a ".part" temporary file in the target folder, capped at 2000000000
   * bytes, then renames it into place.
   */
  @Override
  public ImportResult importStream(InputStream input, String displayName,
      String folder) throws IOException {
    File directory = getLibraryFolder(folder);
    String base = FileNames.truncate(FileNames.baseName(displayName), 220);
    File target = FileNames.childFile(directory, base);
    File temporary = FileNames.childFile(
        directory, ".calibraw-import-" + target.getName() + ".part");
    boolean published = false;
    try {
      try (FileOutputStream output = new FileOutputStream(temporary)) {
        IoHelper.copyLimited(input, output, 2000000000L,
            StorageManager.storageLimitMessage(2000000000L));
        output.getFD().sync();
      }
      // renameTo reports failure by returning false, so it is turned into an exception here.
      if (!temporary.renameTo(target))
        throw new IllegalStateException(
            "Could not publish the imported RAW in " + directory);
      published = true;
      return new ImportResult(Uri.fromFile(target), target.getName());
    } finally {
      // Runs on every failure, including a failed rename, so no partial import remains under the
      // temporary name.
      if (!published)
        StorageManager.deleteRawTemporaryFile(
            temporary, "incomplete RAW import");
    }
  }

  @Override public InputStream openInputStream2(Uri uri) throws FileNotFoundException {
    return "file".equals(uri.getScheme())
        ? new FileInputStream(new File(uri.getPath()))
        : activity.getContentResolver().openInputStream(uri);
  }

  @Override public ParcelFileDescriptor openFileDescriptor2(
      Uri uri) throws FileNotFoundException {
    // Opened read-only on both paths.
    return "file".equals(uri.getScheme())
        ? ParcelFileDescriptor.open(new File(uri.getPath()),
            ParcelFileDescriptor.MODE_READ_ONLY)
        : activity.getContentResolver().openFileDescriptor(uri, "r");
  }

  // Rejects a RAW whose canonical name differs or that lies outside the library.
  @Override public void overwrite(Uri rawUri, String oldName)
      throws IOException {
    String path = rawUri.getPath();
    if (path == null || oldName == null)
      throw new IllegalArgumentException("The RAW library URI is invalid");
    File raw = new File(path);
    File root = getStorageRoot();
    // Canonical paths resolve symlinks and "..", and Path.startsWith compares whole name elements,
    // so "/x/.library2" does not count as inside "/x/.library". Returns silently when the checks
    // pass; no file is changed.
    File canonicalRaw = raw.getCanonicalFile();
    File parent = canonicalRaw.getParentFile();
    File canonicalRoot = root.getCanonicalFile();
    if (!oldName.equals(canonicalRaw.getName()) || parent == null
        || !parent.toPath().startsWith(canonicalRoot.toPath()))
      throw new IllegalArgumentException("The RAW is outside CalibRaw's library");
  }

  /**
   * Intentionally empty for this storage.
   */
  @Override public void createFile(Uri raw, String name, String type) {}
  /**
   * Despite its name, deletes the RAW and then the three sidecars named by newName. Only a failed
   * RAW delete throws.
   */
  @Override public void rename(Uri raw, String newName) {
    File file = new File(raw.getPath());
    if (file.exists() && !file.delete())
      throw new IllegalStateException("Could not delete the RAW file");
    // Proceed after RAW deletion; cleanup failures are only logged.
    try { FileNames.deleteSidecar(file.getParentFile(), newName); }
    catch (Exception e) {
      Log.w("CalibRaw", "Deleted RAW but could not clean up its sidecar", e);
    }
    try { FileNames.deleteDenoise(file.getParentFile(), newName); }
    catch (Exception e) {
      Log.w("CalibRaw", "Deleted RAW but could not clean up its AI-denoise result", e);
    }
    try { FileNames.deletePeople(file.getParentFile(), newName); }
    catch (Exception e) {
      Log.w("CalibRaw", "Deleted RAW but could not clean up its people analysis", e);
    }
  }

  /**
   * Path only; the sidecar may not exist.
   */
  public static File sidecarFile(Uri rawUri, String name, String extension) {
    return new File(new File(rawUri.getPath()).getParentFile(),
        FileNames.sidecarName(name, extension));
  }

  @Override public void copyFile(Uri raw, String name, String type) {}

  /**
   * Recursively passes files accepted by isRawName to StorageManager.deleteStaleFile. Stops on
   * thread interrupt, past depth 64, or when a canonical directory falls outside root, which is
   * compared exactly as passed.
   */
  public static void deleteStaleFiles(File directory, File root, long cutoff, int depth)
      throws IOException {
    if (Thread.currentThread().isInterrupted()
        || depth > 64
        || !directory.isDirectory()
        || !directory.getCanonicalFile().toPath().startsWith(root.toPath()))
      return;
    File[] children = directory.listFiles();
    if (children == null) return;
    for (File child : children) {
      if (Thread.currentThread().isInterrupted()) return;
      if (child.isDirectory()) deleteStaleFiles(child, root, cutoff, depth + 1);
      else if (FileNames.isRawName(child.getName())) {
        StorageManager.deleteStaleFile(child, cutoff);
      }
    }
  }
  /**
   * Returns the sidecar's absolute path, not a digest.
   */
  @Override public String computeDigest(Uri raw, String name, String type) {
    return sidecarFile(raw, name, type).getAbsolutePath();
  }
  /**
   * Deletes the three sidecars of expectedName and leaves the RAW itself in place.
   */
  @Override public void delete(Uri raw, String expectedName) {
    File folder = new File(raw.getPath()).getParentFile();
    FileNames.deleteSidecar(folder, expectedName);
    FileNames.deleteDenoise(folder, expectedName);
    FileNames.deletePeople(folder, expectedName);
  }

  /**
   * Lists image files directly inside the folder (no recursion), with sidecar size and time, or -1
   * for both when there is no sidecar.
   */
  @Override
  public ArrayList<PhotoEntry> listFiles2(String relativePath) {
    ArrayList<PhotoEntry> images = new ArrayList<>();
    File[] rawFiles = getLibraryFolder(relativePath).listFiles();
    if (rawFiles == null) return images;
    // Keeps at most 20001 entries, evicting the least by lastModifiedOrder.
    PriorityQueue<CachedFile> sorted = new PriorityQueue<>(
        20001,
        lastModifiedOrder);
    for (int order = 0; order < rawFiles.length; order++) {
      File file = rawFiles[order];
      long timeKey = file.lastModified();
      if (!file.isFile() || !FileNames.isImageName(file.getName())) continue;
      CachedFile rawFile = new CachedFile(file, timeKey, order);
      // Bounded heap: it fills to 20001 entries, then a new entry replaces the head only when it
      // compares greater.
      if (sorted.size() < 20001)
        sorted.add(rawFile);
      else {
        CachedFile least = sorted.peek();
        if (least != null && lastModifiedOrder.compare(rawFile, least) > 0) {
          sorted.poll();
          sorted.add(rawFile);
        }
      }
    }
    // PriorityQueue iteration is in heap order, not sorted order, so the returned list is not
    // ordered by lastModifiedOrder.
    for (CachedFile cached : sorted) {
      File file = cached.file;
      File sidecar = null;
      try {
        // sidecarName can throw IllegalArgumentException; the catch below treats that as having no
        // sidecar.
        sidecar = new File(file.getParentFile(),
            FileNames.sidecarName(file.getName(), ".calibraw"));
        if (!sidecar.isFile()) sidecar = null;
      } catch (IllegalArgumentException ignored) {
      }
      // Time is in whole seconds, clamped at zero: a timeKey of 1500 ms gives 1, and 0
      // (unreadable) stays 0.
      images.add(new PhotoEntry(Uri.fromFile(file).toString(), file.getName(),
          file.getAbsolutePath(), Math.max(0L, file.length()),
          Math.max(0L, cached.timeKey / 1000L),
          sidecar == null ? -1L : sidecar.length(),
          sidecar == null ? -1L : sidecar.lastModified()));
    }
    return images;
  }

  /**
   * Despite its name, returns the validated folder's path relative to the root, not a hash; a
   * missing folder throws.
   */
  @Override public String sha256(String relativePath) throws IOException {
    File folder = FileNames.libraryChild(getStorageRoot(), relativePath);
    if (!folder.isDirectory())
      throw new IllegalArgumentException(
          "The selected RAW library folder does not exist");
    return FileNames.relativePath(getStorageRoot(), folder);
  }
}
