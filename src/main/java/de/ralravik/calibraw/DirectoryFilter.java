/*
 * Accepts directories only.
 */
package de.ralravik.calibraw;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
  @Override
  public boolean accept(File file) { return file.isDirectory(); }
}
