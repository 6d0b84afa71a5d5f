/*
 * Immutable record of a file with a byte size and a usage count.
 */
package de.ralravik.calibraw;

import java.io.File;

public final class CachedFile {
  public CachedFile(File file, long bytes, int usageCount) {
    this.file = file;
    this.bytes = bytes;
    this.usageCount = usageCount;
  }
  public final File file;
  public final long bytes;
  public final int usageCount;
}
