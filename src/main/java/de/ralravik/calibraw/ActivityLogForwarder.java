/*
 * Implements both ProgressListener and Marker, and forwards errors, messages and progress
 * unchanged to static CalibRawActivity methods.
 */
package de.ralravik.calibraw;

public final class ActivityLogForwarder implements ProgressListener, Marker {
  public ActivityLogForwarder() {}

  @Override
  public void reportError(int id, int level, String message) {
    CalibRawActivity.forwardError(id, level, message);
  }

  @Override
  public void reportMessage(int level, String name, String type, String message) {
    CalibRawActivity.forwardMessage(level, name, type, message);
  }

  /**
   * reportProgress shares forwardProgress with ReportForwarder.reportCount.
   */
  @Override
  public void reportProgress(int count, int total) {
    CalibRawActivity.forwardProgress(count, total);
  }
}
