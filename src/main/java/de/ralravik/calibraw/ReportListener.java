/*
 * Lines, entries and counts that the renderer reports; ReportForwarder implements it.
 */
package de.ralravik.calibraw;

public interface ReportListener {
  void reportLine(int id, int type, String message);

  void reportEntry(int id, String name, String type, String message);

  void reportCount(int id, int type);
}
