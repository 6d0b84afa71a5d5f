/*
 * Two-string counterpart of ExportTask: kind 0 calls ExportPublisher.publishPair, and any other
 * kind calls updatePair.
 */
package de.ralravik.calibraw;

public final class PublishTask implements Runnable {
  public PublishTask(ExportPublisher publisher, String path, String name, int kind) {
    this.kind = kind;
    this.publisher = publisher;
    this.path = path;
    this.name = name;
  }

  @Override
  public final void run() {
    // As in ExportTask, kind alone decides between publishing and updating.
    switch (kind) {
      case 0:
        ExportPublisher.publishPair(publisher, path, name);
        break;
      default:
        ExportPublisher.updatePair(publisher, path, name);
    }
  }

  public final int kind;
  public final ExportPublisher publisher;
  public final String path;
  public final String name;
}
