/*
 * Sends an import's path and error to CalibRawActivity.showReport when kind is 0, and to
 * logReport otherwise.
 */
package de.ralravik.calibraw;

public final class MessageSink implements ImportStatusListener {
  public MessageSink(int kind) { this.kind = kind; }

  @Override
  public void report(String path, String error) {
    switch (kind) {
      case 0: CalibRawActivity.showReport(path, error); break;
      default: CalibRawActivity.logReport(path, error);
    }
  }

  public final int kind;
}
