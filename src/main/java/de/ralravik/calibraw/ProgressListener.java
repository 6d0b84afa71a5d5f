/*
 * Errors, messages and progress that the renderer reports; ActivityLogForwarder implements it.
 */
package de.ralravik.calibraw;

public interface ProgressListener {
  void reportError(int id, int level, String message);

  void reportMessage(int level, String name, String type, String message);

  void reportProgress(int count, int total);
}
