/*
 * Shows a non-cancelable dialog whose title and message come from intent extras, after first
 * ending the process whose id the intent carries; pressing OK hands control to
 * GpuLossRestartListener.
 */
package de.ralravik.calibraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Process;

public final class GpuLossRestartActivity extends Activity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int endingPid = getIntent().getIntExtra("de.ralravik.calibraw.ENDING_PID", -1);
        // The process is ended only on first creation, not on recreation from saved state, and
        // never for a missing, non-positive or own process id.
        if (savedInstanceState == null && endingPid > 0 && endingPid != Process.myPid()) {
            Process.killProcess(endingPid);
        }

        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra("de.ralravik.calibraw.GPU_LOSS_TITLE"))
                .setMessage(getIntent().getStringExtra("de.ralravik.calibraw.GPU_LOSS_MESSAGE"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new GpuLossRestartListener(this))
                .show();
    }
}
