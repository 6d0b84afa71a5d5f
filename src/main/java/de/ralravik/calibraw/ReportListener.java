/*
 * Lines, entries and counts that the renderer reports; ReportForwarder implements it.
 */
package de.ralravik.calibraw;

public interface ReportListener {
  void reportLine(int id, int level, String message);

  void reportEntry(int level, String name, String type, String message);

  void reportCount(int count, int total);
}
