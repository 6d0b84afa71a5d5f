/*
 * Sends a headline and details to CalibRawActivity.showReport when kind is 0, and to logReport
 * otherwise.
 */
package de.ralravik.calibraw;

public final class MessageSink implements ImportStatusListener {
  public MessageSink(int kind) { this.kind = kind; }

  @Override
  public void report(String headline, String details) {
    switch (kind) {
      case 0: CalibRawActivity.showReport(headline, details); break;
      default: CalibRawActivity.logReport(headline, details);
    }
  }

  public final int kind;
}
