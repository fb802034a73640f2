/*
 * Launches the app the way a launcher would and follows it to the main screen. The launch intent
 * is resolved to an activity class, and that activity is run until its queued work is done. The
 * hand-over it records is checked, and the main screen is then built from that same intent. One
 * pixel of the rendered screen is checked, and the rendered screen is written out as a PNG.
 */
package com.calteno.app.flashlightsos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The app's start here: does the launcher's part, follows the splash into the main screen and
 * saves that screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensSplashThenMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A flash and a camera registered as "0" must be in place before any activity is built, so
        // that the launch sees a device with a torch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry rather than being named here, so the
        // test follows whichever activity starts the app. This cast is why the method suppresses
        // unchecked warnings.
        Class<? extends Activity> first =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(first, launch).setup().get();
        // Running every queued task, including delayed ones, lets a timed hand-over happen before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();

        // Robolectric records started activities instead of opening them, so the next screen is
        // built by hand from this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View screen = main.getWindow().getDecorView();
        // setup() must already have laid out the decor view, since createBitmap rejects a width or
        // height of zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        View power = main.findViewById(R.id.BotonEncendido);
        int[] at = new int[2];
        // For example, a 200x300 button at (100, 400) is sampled at (200, 450).
        power.getLocationInWindow(at);
        // A point of the power button's red disc, above its word.
        assertEquals(0xFFD32F2F, picture.getPixel(at[0] + power.getWidth() / 2, at[1] + power.getHeight() / 6));
        // FileOutputStream does not create the target directory, so it must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
