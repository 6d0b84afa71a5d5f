/*
 * Immutable record of a file with its time key and its place in the folder listing.
 */
package de.ralravik.calibraw;

import java.io.File;

public final class CachedFile {
  public CachedFile(File file, long timeKey, int order) {
    this.file = file;
    this.timeKey = timeKey;
    this.order = order;
  }
  public final File file;
  public final long timeKey;
  public final int order;
}
