/*
 * ReportListener that forwards each callback, with its arguments unchanged, to a static
 * CalibRawActivity method.
 */
package de.ralravik.calibraw;

public final class ReportForwarder implements ReportListener {
  public ReportForwarder() {}

  @Override
  public final void reportLine(int id, int level, String message) {
    CalibRawActivity.forwardError(id, level, message);
  }

  @Override
  public final void reportEntry(int level, String name, String type, String message) {
    CalibRawActivity.forwardMessage(level, name, type, message);
  }

  /**
   * reportCount shares forwardProgress with ActivityLogForwarder.reportProgress.
   */
  @Override
  public final void reportCount(int count, int total) {
    CalibRawActivity.forwardProgress(count, total);
  }
}
