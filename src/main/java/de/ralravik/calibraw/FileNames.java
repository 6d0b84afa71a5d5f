/*
 * Static helpers for names and paths in the RAW library: folders relative to the library root,
 * single checked path elements, sidecar names, RAW and image extensions, and SHA-256 keys.
 */
package de.ralravik.calibraw;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract class FileNames {
  public static final HashSet<String> RAW_EXTENSIONS = new HashSet<>(Arrays.asList(
      "dng", "cr2", "cr3", "crw", "nef", "nrw", "arw", "srf", "sr2", "raf", "orf", "rw2",
      "rwl", "pef", "srw", "3fr", "fff", "iiq", "erf", "mef", "mos", "mrw", "x3f", "kdc", "dcr"));

  // "" is the root itself; a path that leaves the root, also through "..", is refused.
  public static File libraryChild(File root, String relativePath) throws IOException {
    if (relativePath == null || relativePath.isEmpty()) return root;
    File child = new File(root, relativePath);
    if (!child.getCanonicalFile().toPath().startsWith(root.getCanonicalFile().toPath()))
      throw new IOException("The path leaves the RAW library: " + relativePath);
    return child;
  }

  public static String relativePath(File root, File file) {
    Path relative = root.toPath().normalize().relativize(file.toPath().normalize());
    return relative.toString().replace(File.separatorChar, '/');
  }

  // Path separators and control characters become "-"; an empty, "." or ".." name is refused.
  public static String sanitizeName(String name) {
    return checkName(name == null ? "" : name.replaceAll("[/\\\\\\p{Cntrl}]", "-").trim());
  }

  public static String checkName(String name) {
    if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
        || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\u0000') >= 0)
      throw new IllegalArgumentException("Invalid file name: " + name);
    return name;
  }

  public static String sidecarName(String rawName, String extension) {
    return checkName(rawName) + extension;
  }

  // Keeps the last max characters, so a long file name keeps its extension.
  public static String truncate(String s, int max) {
    return s.length() <= max ? s : s.substring(s.length() - max);
  }

  public static String baseName(String displayName) {
    String name = displayName == null ? "" : displayName;
    return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
  }

  public static File childFile(File directory, String name) {
    return new File(directory, checkName(name));
  }

  public static void deleteSidecar(File folder, String rawName) {
    deleteIfPresent(new File(folder, sidecarName(rawName, ".calibraw")));
  }

  public static void deleteDenoise(File folder, String rawName) {
    deleteIfPresent(new File(folder, sidecarName(rawName, ".calibraw-denoise")));
  }

  public static void deletePeople(File folder, String rawName) {
    deleteIfPresent(new File(folder, sidecarName(rawName, ".calibraw-people")));
  }

  public static void deleteIfPresent(File file) {
    if (file.exists() && !file.delete() && file.exists())
      throw new IllegalStateException("Could not remove " + file);
  }

  public static String extension(String name) {
    return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
  }

  public static boolean isRawName(String name) {
    return name.indexOf('.') >= 0 && RAW_EXTENSIONS.contains(extension(name));
  }

  public static boolean isImageName(String name) {
    if (isRawName(name)) return true;
    String extension = name.indexOf('.') >= 0 ? extension(name) : "";
    return extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png");
  }

  public static String sha256(String text) throws NoSuchAlgorithmException {
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    StringBuilder hex = new StringBuilder();
    for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
    return hex.toString();
  }
}
