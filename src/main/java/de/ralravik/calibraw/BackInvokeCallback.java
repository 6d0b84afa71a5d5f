/*
 * Android back callback that passes the stored activity to CalibRawActivity.handleBackInvoked.
 */
package de.ralravik.calibraw;

import android.window.OnBackInvokedCallback;

public final class BackInvokeCallback implements OnBackInvokedCallback {
  public BackInvokeCallback(CalibRawActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onBackInvoked() {
    CalibRawActivity.handleBackInvoked(activity);
  }

  public final CalibRawActivity activity;
}
