/*
 * Covers the splash screen's delayed start-up check. With the microphone granted, it bumps
 * launch_count and opens MainActivity, and a splash destroyed before the delay opens nothing.
 * Without the grant it follows PermissionChecker's states: it requests directly when never asked
 * and explains first when a rationale is due. Each test advances the main looper by 2.5 seconds of
 * fake time so the delayed work runs.
 */
package com.ixbevel.tunadroid.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * Serves both as the expected request and as the permissions passed back in the result.
     */
    private static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashScreenActivity startAndWait() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advancing the looper's clock, rather than waiting in real time, runs whatever the splash
        // scheduled within 2.5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return splash;
    }

    private AlertDialog latestDialog(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void withThePermissionItCountsTheLaunchAndOpensTheMainScreen() {
        app.getSharedPreferences("com.example.tunadroid", 0).edit().putLong("launch_count", 3).commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SplashScreenActivity splash = startAndWait();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The stored count of 3 is expected to become 4 after one start with the permission.
        assertEquals(4, app.getSharedPreferences("com.example.tunadroid", 0).getLong("launch_count", 0));
    }

    @Test
    public void aSplashLeftBeforeTheCheckOpensNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Destroying right after setup, before the clock moves, checks that nothing is started
        // once the splash is gone.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void neverAskedItRequestsThenDeniedForGoodItExplainsAndCancelCloses() {
        SplashScreenActivity splash = startAndWait();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(RECORD_AUDIO, request.requestedPermissions);

        // -1 is PackageManager.PERMISSION_DENIED. The request set the asked flag and no rationale
        // is due, so the status now reads as denied for good, and the Permission Disabled dialog
        // appears.
        splash.onRequestPermissionsResult(request.requestCode, RECORD_AUDIO, new int[]{-1});
        latestDialog("Permission Disabled").cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling that dialog, not only pressing a button, is expected to finish the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void whenARationaleIsDueItExplainsAndRequestsOnOk() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        SplashScreenActivity splash = startAndWait();
        // When a rationale is due, no request is made until the user accepts the explanation.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        latestDialog("Permission Required").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(RECORD_AUDIO, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }
}
