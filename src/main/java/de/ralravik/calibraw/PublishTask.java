/*
 * Two-string counterpart of ExportTask: kind 0 calls ExportPublisher.publishPair, and any other
 * kind calls updatePair.
 */
package de.ralravik.calibraw;

public final class PublishTask implements Runnable {
  public PublishTask(ExportPublisher publisher, String target, String category, int kind) {
    this.kind = kind;
    this.publisher = publisher;
    this.target = target;
    this.category = category;
  }

  @Override
  public final void run() {
    // As in ExportTask, kind alone decides between publishing and updating.
    switch (kind) {
      case 0:
        ExportPublisher.publishPair(publisher, target, category);
        break;
      default:
        ExportPublisher.updatePair(publisher, target, category);
    }
  }

  public final int kind;
  public final ExportPublisher publisher;
  public final String target;
  public final String category;
}
