package de.ralravik.calibraw;

import android.view.View;
import android.view.WindowInsets;

/**
 * Forwards every window-insets callback to CalibRawActivity.applyWindowInsets and returns whatever
 * insets that method gives back.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
  public InsetsListener() {}

  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    return CalibRawActivity.applyWindowInsets(view, insets);
  }
}
