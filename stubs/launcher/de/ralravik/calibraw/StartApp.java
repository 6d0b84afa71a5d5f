/*
 * HOST STAND-IN: starts the app the way Android would, with Robolectric as the Android host. It
 * launches CalibRawActivity through create, start and resume, optionally with a RAW file shared
 * into it (ACTION_SEND) by SharedFilesProvider, lets the app's background jobs finish, and prints what the renderer
 * stand-in shows. Run it with: mvn -q test-compile exec:java [-Dexec.args=/path/to/photo.dng]
 */
package de.ralravik.calibraw;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
  public static void main(String[] args) {
    if (args.length > 0) System.setProperty("calibraw.share", new File(args[0]).getAbsolutePath());
    Result result = JUnitCore.runClasses(StartApp.class);
    for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    // The device's shared storage, where the app keeps its RAW library.
    ShadowEnvironment.addExternalDir("storage");
    Intent intent = new Intent(Intent.ACTION_MAIN);
    String shared = System.getProperty("calibraw.share");
    if (shared != null)
      intent = new Intent(Intent.ACTION_SEND).setType("image/*")
          .putExtra(Intent.EXTRA_STREAM, SharedFilesProvider.share(new File(shared)));
    CalibRawActivity activity = Robolectric.buildActivity(CalibRawActivity.class, intent)
        .setup().get();
    for (int i = 0; i < 30; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
    System.out.println(activity.renderer.view.getText());
    if (ShadowToast.getTextOfLatestToast() != null)
      System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
  }
}
