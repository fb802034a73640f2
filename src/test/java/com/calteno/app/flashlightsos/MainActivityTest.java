/*
 * Drives MainActivity under Robolectric against a shadow camera "0" and checks how the power,
 * timer, SOS and blink buttons change the torch, the icons and the light view. Each test calls
 * start first: it sets the flash feature, registers the camera and a torch callback, and builds
 * the activity. torch() and pulses() then read the shadow camera and the lists that the callback
 * fills. Timed changes are stepped through by advancing the main looper's virtual clock. The SOS
 * test instead waits in real time, because its pulses do not come from the test thread.
 */
package com.calteno.app.flashlightsos;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start; torch() reads it, so it is null until start runs.
     */
    private CameraManager cameras;
    /**
     * Kept so that tests can destroy the activity and check what teardown does to the light.
     */
    private ActivityController<MainActivity> controller;
    /** Every torch mode that the camera manager reports, in order, with when and on which thread. */
    private final List<Boolean> torchModes = Collections.synchronizedList(new ArrayList<Boolean>());
    /**
     * Filled in step with torchModes, so index i in all three lists describes one callback. The
     * lists are synchronized because callbacks may come from another thread.
     */
    private final List<Long> torchTimes = Collections.synchronizedList(new ArrayList<Long>());
    private final List<Thread> torchThreads = Collections.synchronizedList(new ArrayList<Thread>());

    private MainActivity start(boolean flash) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Registered before the activity is built, so no torch change made during setup is missed.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torchModes.add(enabled);
                torchTimes.add(System.nanoTime());
                torchThreads.add(Thread.currentThread());
            }
        }, new Handler(getMainLooper()));
        // setup() runs create, start and resume, so the permission request and any error dialog
        // have already happened when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private boolean torch() {
        return shadowOf(cameras).getTorchMode("0");
    }

    /** Pulses so far: each one ends with the torch switched off. */
    private int pulses() {
        // Idling first runs posted work. Each pulse adds one false entry, so [true, false, true,
        // false] counts 2.
        shadowOf(getMainLooper()).idle();
        return Collections.frequency(torchModes, false);
    }

    private static int icon(MainActivity activity, int id) {
        // Compares the drawable's source resource id, so icons are checked without comparing
        // bitmaps.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsLayoutAndAsksForCamera() {
        MainActivity activity = start(true);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(R.drawable.ic_time_off, icon(activity, R.id.BotonTimer));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void noFlashShowsErrorDialog() {
        start(false);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // ShadowDialog keeps the most recent dialog, which here is the one shown during setup.
        assertEquals("Your device doesn't have a flashlight",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void powerButtonSwitchesTorchAndLight() {
        MainActivity activity = start(true);
        View light = activity.findViewById(R.id.fondito);

        activity.findViewById(R.id.BotonEncendido).performClick();
        assertTrue(torch());
        assertEquals(View.VISIBLE, light.getVisibility());

        // INVISIBLE hides the light but keeps its layout space, unlike GONE.
        activity.findViewById(R.id.BotonEncendido).performClick();
        assertFalse(torch());
        assertEquals(View.INVISIBLE, light.getVisibility());
    }

    @Test
    public void powerButtonBelowApi23UsesOldCamera() {
        int sdk = Build.VERSION.SDK_INT;
        // A faked API level of 22 makes the activity use the old Camera API instead of camera2.
        // The finally block restores it because the static field outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            MainActivity activity = start(true);
            // Read by reflection from the private field camaraVieja, so the activity must have
            // opened it during setup.
            Camera camera = ReflectionHelpers.getField(activity, "camaraVieja");

            activity.findViewById(R.id.BotonEncendido).performClick();
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
            assertTrue(shadowOf(camera).isPreviewing());

            activity.findViewById(R.id.BotonEncendido).performClick();
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
            assertFalse(shadowOf(camera).isPreviewing());

            // The camera is given back when the activity goes, so other apps can open it.
            controller.destroy();
            assertTrue(shadowOf(camera).isReleased());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void timerSwitchesTorchOffAfterTypedSeconds() {
        MainActivity activity = start(true);
        // An empty field starts no timer and leaves the light off.
        activity.findViewById(R.id.BotonTimer).performClick();
        // Empty means no torch change was reported at all, not even an off.
        assertTrue(torchModes.isEmpty());
        assertEquals(R.drawable.ic_time_off, icon(activity, R.id.BotonTimer));

        ((EditText) activity.findViewById(R.id.Tiempo)).setText("3");

        activity.findViewById(R.id.BotonTimer).performClick();
        assertTrue(torch());
        assertEquals(R.drawable.ic_time_on, icon(activity, R.id.BotonTimer));
        // 2900 ms leaves the torch on, and 200 ms more passes 3000 ms, so the off for "3" lands
        // between 2.9 s and 3.1 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(torch());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(torch());
        assertEquals(R.drawable.ic_time_off, icon(activity, R.id.BotonTimer));

        // temporizador(int) switches the light off the same way for a caller.
        activity.findViewById(R.id.BotonEncendido).performClick();
        activity.temporizador(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(torch());
    }

    @Test
    public void sosPlaysNinePulsesOffTheUiThread() throws InterruptedException {
        MainActivity activity = start(true);

        activity.findViewById(R.id.BotonSos).performClick();
        assertEquals(R.drawable.ic_sos_on, icon(activity, R.id.BotonSos));
        // Idling alone cannot wait for another thread, so this polls every 20 ms, up to 250 times
        // or about 5 s. It idles each turn so that posted icon updates are applied.
        for (int i = 0; i < 250 && icon(activity, R.id.BotonSos) != R.drawable.ic_sos_off; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(R.drawable.ic_sos_off, icon(activity, R.id.BotonSos));
        assertFalse(torch());
        // Nine matches the three-three-three signals of SOS in Morse code.
        assertEquals(9, pulses());
        assertFalse(torchThreads.contains(Thread.currentThread()));
        // Each pulse after the first follows a dark gap of at least 50 ms.
        for (int i = 1; i < torchModes.size(); i++) {
            // Only off-to-on steps are measured, from the off callback to the next on.
            if (torchModes.get(i) && !torchModes.get(i - 1)) {
                // 45,000,000 ns is 45 ms, leaving 5 ms of slack under the 50 ms gap. An off at t
                // followed by an on at t + 48 ms passes.
                assertTrue(torchTimes.get(i) - torchTimes.get(i - 1) >= 45_000_000L);
            }
        }
    }

    @Test
    public void blinkPulsesEvery500msUntilClickedAgain() {
        MainActivity activity = start(true);

        activity.findViewById(R.id.BotonLuz).performClick();
        assertEquals(R.drawable.ic_party_on, icon(activity, R.id.BotonLuz));
        assertTrue(torch());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        // Counts of 1 at 250 ms and 3 at 1250 ms fit a pulse ending at about 250, 750 and 1250 ms,
        // one every 500 ms.
        assertEquals(1, pulses());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, pulses());

        activity.findViewById(R.id.BotonLuz).performClick();
        assertEquals(R.drawable.ic_party_off, icon(activity, R.id.BotonLuz));
        // A second click stops the blinking, so 1000 ms more add no pulse.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, pulses());

        // Blinking ends with the activity: only the current pulse finishes.
        activity.findViewById(R.id.BotonLuz).performClick();
        // Destroying right after a restart lets the pulse already begun end with an off, taking
        // the count from 3 to 4, but starts no further pulse.
        controller.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(4, pulses());
        assertFalse(torch());
    }
}
