/*
 * What one kind of picked-file import accepts: its label, MIME type, file count and byte cap, the
 * prefix of its import folder and the name used when the provider gives none.
 */
package de.ralravik.calibraw;

public final class ImportSpec {
  public ImportSpec(String label, String mimeType, int maxCount, long maxBytes, String prefix,
      String fallbackName) {
    this.label = label;
    this.mimeType = mimeType;
    this.maxCount = maxCount;
    this.maxBytes = maxBytes;
    this.prefix = prefix;
    this.fallbackName = fallbackName;
  }

  public final String label;
  public final String mimeType;
  public final int maxCount;
  public final long maxBytes;
  public final String prefix;
  public final String fallbackName;
}
