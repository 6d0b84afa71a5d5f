/*
 * Registers a BackInvokeCallback with a dispatcher at the default priority.
 */
package de.ralravik.calibraw;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {
  public static void registerBackCallback(
      OnBackInvokedDispatcher dispatcher, BackInvokeCallback callback) {
    dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
  }
}
