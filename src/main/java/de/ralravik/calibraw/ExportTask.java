/*
 * Runnable holding a publisher and three strings; kind 0 calls publishEntry, and any other kind
 * calls updateEntry.
 */
package de.ralravik.calibraw;

public final class ExportTask implements Runnable {
  public ExportTask(ExportPublisher publisher, String target, String category, String property,
      int kind) {
    this.kind = kind;
    this.publisher = publisher;
    this.target = target;
    this.category = category;
    this.property = property;
  }

  @Override
  public final void run() {
    // Both branches pass target, category and property in the same order, so only kind decides
    // which static ExportPublisher method runs.
    switch (kind) {
      case 0:
        ExportPublisher.publishEntry(publisher, target, category, property);
        break;
      default:
        ExportPublisher.updateEntry(publisher, target, category, property);
    }
  }

  public final int kind;
  public final ExportPublisher publisher;
  public final String target;
  public final String category;
  public final String property;
}
