/*
 * Test helper: launches CalibRawActivity on a device with shared storage and lets the app's
 * background jobs finish.
 */
package de.ralravik.calibraw;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public abstract class Host {
  public static ActivityController<CalibRawActivity> launch(Intent intent) {
    ShadowEnvironment.addExternalDir("storage");
    ActivityController<CalibRawActivity> controller =
        Robolectric.buildActivity(CalibRawActivity.class, intent).setup();
    settle(() -> controller.get().renderer.view.getText().length() > 0);
    return controller;
  }

  public static CalibRawActivity start() {
    return launch(new Intent(Intent.ACTION_MAIN)).get();
  }

  public static void settle(BooleanSupplier done) {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("background job did not finish", done.getAsBoolean());
  }
}
