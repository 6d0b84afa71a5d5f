/*
 * Runnable that selects an action by kind: kinds 0 to 4 each pass the target to a different static
 * CalibRawActivity handler, and any other kind treats the target as a JobNotifier.
 */
package de.ralravik.calibraw;

import android.app.NotificationManager;

public final class ActivityTask implements Runnable {
  /**
   * The target's runtime type must match kind, otherwise the cast in run throws
   * ClassCastException.
   */
  public ActivityTask(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        CalibRawActivity.runQueuedTask((CalibRawActivity) target);
        break;
      case 1:
        CalibRawActivity.runQueuedUpdate((CalibRawActivity) target);
        break;
      case 2:
        CalibRawActivity.runQueuedRefresh((CalibRawActivity) target);
        break;
      case 3:
        CalibRawActivity.runQueuedCheck((CalibRawActivity) target);
        break;
      case 4:
        CalibRawActivity.runQueuedClose((CalibRawActivity) target);
        break;
      // Clears the notifier's pending job, then cancels notification 2001 when a
      // NotificationManager is present.
      default:
        JobNotifier notifier = (JobNotifier) target;
        notifier.pending = null;
        NotificationManager notifications = notifier.notifications;
        if (notifications != null) {
          notifications.cancel(2001);
        }
    }
  }

  public final int kind;
  public final Object target;
}
