/*
 * Runnable holding a publisher and three strings; kind 0 calls publishEntry, and any other kind
 * calls updateEntry.
 */
package de.ralravik.calibraw;

public final class ExportTask implements Runnable {
  public ExportTask(ExportPublisher publisher, String folder, String name, String uri, int kind) {
    this.kind = kind;
    this.publisher = publisher;
    this.folder = folder;
    this.name = name;
    this.uri = uri;
  }

  @Override
  public final void run() {
    // Both branches pass folder, name and URI in the same order, so only kind decides
    // which static ExportPublisher method runs.
    switch (kind) {
      case 0:
        ExportPublisher.publishEntry(publisher, folder, name, uri);
        break;
      default:
        ExportPublisher.updateEntry(publisher, folder, name, uri);
    }
  }

  public final int kind;
  public final ExportPublisher publisher;
  public final String folder;
  public final String name;
  public final String uri;
}
