/*
 * One image of a library folder listing: its URI, name and path, size, time in seconds, and the
 * size and time of its edit sidecar (-1 when it has none).
 */
package de.ralravik.calibraw;

public final class PhotoEntry {
  public PhotoEntry(String uri, String name, String path, long bytes, long modifiedSeconds,
      long sidecarBytes, long sidecarModified) {
    this.uri = uri;
    this.name = name;
    this.path = path;
    this.bytes = bytes;
    this.modifiedSeconds = modifiedSeconds;
    this.sidecarBytes = sidecarBytes;
    this.sidecarModified = sidecarModified;
  }

  public final String uri;
  public final String name;
  public final String path;
  public final long bytes;
  public final long modifiedSeconds;
  public final long sidecarBytes;
  public final long sidecarModified;
}
