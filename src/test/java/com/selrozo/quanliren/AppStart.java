/*
 * Runs the app as a user would open it, against the backend server that the base class starts and
 * stops. It builds the launcher activity from the package manager's launch intent, then builds
 * each activity the current one starts until none is pending, printing each step. Finally it idles
 * the main looper, draws the window's decor view into a bitmap using native graphics, and saves it
 * as a PNG.
 */
package com.selrozo.quanliren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The start command (README): the backend server, the launcher activity, the screen it reaches, a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is read from the launch intent, so the test follows whatever the
        // manifest names.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started: " + activity.getClass().getName());
        while (shadowOf(activity).peekNextStartedActivity() != null) {
            activity = TestSupport.next(activity);
            System.out.println("Opened: " + activity.getClass().getName());
        }
        TestSupport.idle();
        System.out.println("Screen reached: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        // Both sides are at least 1 pixel, since createBitmap rejects a width or height of zero
        // and the view may not have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This relative path resolves against the working directory of the test run.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
