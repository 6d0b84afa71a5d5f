/*
 * Runnable that hands a stored boolean to one of two static CalibRawActivity handlers, chosen by
 * kind.
 */
package de.ralravik.calibraw;

public final class ActivityFlagTask implements Runnable {
  public ActivityFlagTask(CalibRawActivity activity, boolean flag, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.flag = flag;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        CalibRawActivity.applyFlagUpdate(activity, flag);
        break;
      // Any kind other than 0 goes to applyFlagResult.
      default:
        CalibRawActivity.applyFlagResult(activity, flag);
    }
  }

  public final int kind;
  public final CalibRawActivity activity;
  public final boolean flag;
}
