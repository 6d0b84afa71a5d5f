/*
 * The result of a finished background job, as its notification shows it.
 */
package de.ralravik.calibraw;

public final class NotificationJob {
  public NotificationJob(String title, String text) {
    this.title = title;
    this.text = text;
  }

  public final String title;
  public final String text;
}
