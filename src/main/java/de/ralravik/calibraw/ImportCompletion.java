/*
 * What StorageManager.importFiles calls when a batch of RAWs is done: the activity tells the user
 * and refreshes the library; while the user is away, the result is also posted as a job
 * notification.
 */
package de.ralravik.calibraw;

public final class ImportCompletion {
  public ImportCompletion(StorageManager manager, JobNotifier notifier) {
    this.manager = manager;
    this.notifier = notifier;
  }

  public final void complete(String names, String error) {
    CalibRawActivity activity = manager.activity;
    activity.runOnUiThread(new DispatchTask(manager, names, error, 2));
    if (!activity.resumed) {
      activity.runOnUiThread(new ImportJobTask(notifier, new NotificationJob(
          "RAW import finished", StorageManager.resultMessage(names, error)), 3));
    }
  }

  public final StorageManager manager;
  public final JobNotifier notifier;
}
