/*
 * Receives the result of a file import: the imported path, or an error; both are empty when the
 * picker was cancelled. Implemented by MessageSink.
 */
package de.ralravik.calibraw;

public interface ImportStatusListener {
  void report(String path, String error);
}
