/*
 * Thin wrappers that make a window draw edge to edge and set the light status and navigation bar
 * appearance flags.
 */
package de.ralravik.calibraw;

import android.view.Window;
import android.view.WindowInsetsController;

public abstract class WindowHelper {
  public static void disableDecorFit(Window window) { window.setDecorFitsSystemWindows(false); }

  public static void setBarsAppearance(WindowInsetsController controller, int appearanceMask) {
    // Only the two light-bar flags are affected, so an appearanceMask of 0 clears both and leaves
    // other appearance bits alone.
    controller.setSystemBarsAppearance(appearanceMask,
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
  }
}
