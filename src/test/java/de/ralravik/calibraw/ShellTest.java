/*
 * Checks the activity's shell around the renderer: padding from the system bars, back handling,
 * the worker thread's name and shutdown, and the progress indicator driven by renderer reports. It
 * also checks the restart screen shown after a GPU loss, which may relaunch the app only once.
 */
package de.ralravik.calibraw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
  @Test
  public void showsRendererEdgeToEdgePaddedByTheBars() {
    CalibRawActivity activity = Host.start();
    // The renderer's view sits in a root that applies the system bar insets as padding; left and
    // right are set but only top and bottom are checked.
    ViewGroup root = (ViewGroup) activity.renderer.view.getParent();
    WindowInsets insets = new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 24, 3, 48)).build();
    root.dispatchApplyWindowInsets(insets);
    assertEquals(24, root.getPaddingTop());
    assertEquals(48, root.getPaddingBottom());
  }

  @Test
  public void backFinishesThroughTheRegisteredCallback() {
    // As the manifest's android:enableOnBackInvokedCallback would, which Debian's aapt cannot write.
    RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
    CalibRawActivity activity = Host.start();
    // The top back callback must be the app's BackInvokeCallback, and invoking it must finish the
    // activity.
    assertTrue(activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher()
        .getTopCallback() instanceof BackInvokeCallback);
    activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback()
        .onBackInvoked();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void workerThreadsComeFromTheFactoryAndCloseAfterDestroy() throws Exception {
    ActivityController<CalibRawActivity> controller = Host.launch(new Intent(Intent.ACTION_MAIN));
    CalibRawActivity activity = controller.get();
    // A task run on the executor reports the name that the app's thread factory gives.
    assertEquals("CalibRaw worker", activity.executor.submit(() -> Thread.currentThread().getName()).get());
    controller.pause().stop().destroy();
    // Destroying the activity must shut the executor down; the supplier form of settle polls for
    // about five seconds at most.
    Host.settle(activity.executor::isShutdown);
  }

  @Test
  public void rendererProgressShowsAndHidesTheIndicator() {
    CalibRawActivity activity = Host.start();
    // Progress below the total shows the indicator, and a count that reaches the total hides it;
    // the polling settle waits for each change.
    activity.renderer.progress.reportProgress(1, 3);
    Host.settle(() -> activity.progress.getVisibility() == View.VISIBLE);
    activity.renderer.reports.reportCount(3, 3);
    Host.settle(() -> activity.progress.getVisibility() == View.GONE);
  }

  @Test
  public void gpuLossStartsTheRestartScreenWhichRelaunchesOnce() {
    CalibRawActivity activity = Host.start();
    // An ordinary error starts nothing; only the device-lost line starts the restart screen.
    activity.renderer.progress.reportError(7, 1, "out of memory");
    assertNull(shadowOf(activity).getNextStartedActivity());
    activity.renderer.reports.reportLine(7, 1, "VK_ERROR_DEVICE_LOST");
    Intent restart = shadowOf(activity).getNextStartedActivity();
    assertEquals(GpuLossRestartActivity.class.getName(), restart.getComponent().getClassName());
    // The restart intent carries this process's id and permits a restart.
    assertEquals(Process.myPid(), restart.getIntExtra("de.ralravik.calibraw.ENDING_PID", -1));
    assertTrue(restart.getBooleanExtra("de.ralravik.calibraw.GPU_LOSS_RESTART_ALLOWED", false));

    // Accepting the dialog relaunches the app, marked as restarted after a GPU loss.
    GpuLossRestartActivity screen = Robolectric.buildActivity(GpuLossRestartActivity.class, restart)
        .setup().get();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent relaunch = shadowOf(screen).getNextStartedActivity();
    assertTrue(relaunch.getBooleanExtra("de.ralravik.calibraw.RESTARTED_AFTER_GPU_LOSS", false));

    // After a second loss the relaunched app still opens the restart screen, but with restarts
    // forbidden; the default of true makes a missing extra fail the check as well.
    CalibRawActivity again = Host.launch(relaunch).get();
    again.renderer.reports.reportLine(7, 1, "VK_ERROR_DEVICE_LOST");
    assertFalse(shadowOf(again).getNextStartedActivity()
        .getBooleanExtra("de.ralravik.calibraw.GPU_LOSS_RESTART_ALLOWED", true));
  }
}
