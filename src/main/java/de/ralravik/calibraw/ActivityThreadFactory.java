package de.ralravik.calibraw;

import java.util.concurrent.ThreadFactory;

/**
 * ThreadFactory that leaves thread creation to CalibRawActivity.newWorkerThread.
 */
public final class ActivityThreadFactory implements ThreadFactory {
  public ActivityThreadFactory() {}

  @Override
  public final Thread newThread(Runnable runnable) {
    return CalibRawActivity.newWorkerThread(runnable);
  }
}
