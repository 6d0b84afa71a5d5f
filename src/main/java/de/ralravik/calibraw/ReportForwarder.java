/*
 * ReportListener that forwards each callback, with its arguments unchanged, to a static
 * CalibRawActivity method.
 */
package de.ralravik.calibraw;

public final class ReportForwarder implements ReportListener {
  public ReportForwarder() {}

  @Override
  public final void reportLine(int id, int type, String message) {
    CalibRawActivity.forwardError(id, type, message);
  }

  @Override
  public final void reportEntry(int id, String name, String type, String message) {
    CalibRawActivity.forwardMessage(id, name, type, message);
  }

  /**
   * reportCount reuses forwardProgress, passing id and type as its two arguments.
   */
  @Override
  public final void reportCount(int id, int type) {
    CalibRawActivity.forwardProgress(id, type);
  }
}
