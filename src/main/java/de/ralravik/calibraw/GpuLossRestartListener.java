/*
 * Handles the confirm button of the renderer-loss dialog by killing the app process; only when the
 * launching intent's restart-allowed extra is true does it first relaunch CalibRawActivity in a
 * fresh task.
 */
package de.ralravik.calibraw;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

/** Dialog confirmation listener for renderer-loss recovery. */
public final class GpuLossRestartListener implements DialogInterface.OnClickListener {
  public final GpuLossRestartActivity activity;

  public GpuLossRestartListener(GpuLossRestartActivity owner) { activity = owner; }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // A missing extra counts as false, so the app quits without relaunching.
    if (!activity.getIntent().getBooleanExtra(
            "de.ralravik.calibraw.GPU_LOSS_RESTART_ALLOWED", false)) {
      activity.finishAndRemoveTask();
      Process.killProcess(Process.myPid());
      return;
    }
    // CLEAR_TASK with NEW_TASK drops the old activities, and the extra tells the new launch that
    // it follows a GPU loss.
    activity.startActivity(new Intent(activity, CalibRawActivity.class)
        .setAction(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
            | Intent.FLAG_ACTIVITY_NEW_TASK)
        .putExtra("de.ralravik.calibraw.RESTARTED_AFTER_GPU_LOSS", true));
    activity.finish();
    Process.killProcess(Process.myPid());
  }
}
