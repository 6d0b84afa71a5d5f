/*
 * Holds the job whose result waits to be shown as notification 2001, and whether the
 * notification permission was asked in this run; showResult posts the notification on its
 * channel.
 */
package de.ralravik.calibraw;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

public final class JobNotifier {
  public JobNotifier(Activity activity) {
    this.activity = activity;
    this.notifications = activity.getSystemService(NotificationManager.class);
    this.prefs = activity.getSharedPreferences("calibraw", Context.MODE_PRIVATE);
  }

  public final void showResult(NotificationJob job) {
    notifications.createNotificationChannel(new NotificationChannel(
        "calibraw-jobs", "CalibRaw jobs", NotificationManager.IMPORTANCE_DEFAULT));
    notifications.notify(2001, new Notification.Builder(activity, "calibraw-jobs")
        .setSmallIcon(android.R.drawable.stat_sys_download_done)
        .setContentTitle(job.title)
        .setContentText(job.text)
        .setAutoCancel(true)
        .build());
  }

  public final Activity activity;
  public final NotificationManager notifications;
  public final SharedPreferences prefs;
  public NotificationJob pending;
  public boolean permissionAsked;
}
