/*
 * Drives MainActivity under Robolectric with the host.Microphone and host.Screen helpers. It
 * covers the pitch readout and hints, tuning choice and its recent-list memory, string locking,
 * the about screen, the first-start tips, the rate prompt and the microphone error report. Shared
 * preferences survive between starts within a test, and the tips, recent-tuning and rate tests
 * rely on that.
 */
package com.ixbevel.tunadroid.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixbevel.tunadroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import device.PhoneInfo;
import host.Microphone;
import host.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper runs work posted during startup before the test inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private MainActivity startWithMicrophone() {
        // The grant must come before start(). Without it the microphone error dialog appears
        // instead, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return start();
    }

    @After
    public void stop() {
        // stops the recorder threads
        controller.pause().stop().destroy();
    }

    private String image(MainActivity activity, int id) {
        return Screen.image((ImageView) activity.findViewById(id));
    }

    /** The last shown dialog with this title, or null. */
    private AlertDialog dialog(String title) {
        AlertDialog found = null;
        // Every shown dialog is cast to AlertDialog, and later matches overwrite earlier ones, so
        // the most recent dialog with the title is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (title.equals(shadowOf((AlertDialog) dialog).getTitle())) found = (AlertDialog) dialog;
        }
        return found;
    }

    @Test
    public void showsTheNoteTheFrequencyAndTheHints() throws Exception {
        MainActivity activity = startWithMicrophone();
        Microphone.play(110);
        Screen.listen(1000);
        // 110 Hz is exactly A2. The expected images are a_up and the two tuned marks, and the
        // digit row spells 110.0 with its first place empty as anull.
        assertEquals("a_up", image(activity, R.id.d));
        assertEquals("tuned_left", image(activity, R.id.dl));
        assertEquals("tuned_right", image(activity, R.id.dr));
        assertEquals("anull d1 d1 d0 d0", image(activity, R.id.dd1) + " " + image(activity, R.id.dd2) + " "
                + image(activity, R.id.dd3) + " " + image(activity, R.id.dd4) + " " + image(activity, R.id.decimale));

        Microphone.play(108);
        Screen.listen(1000);
        // 108 Hz is about 32 cents below A2, past the 20-cent cap of four steps, so the image
        // switches to a_down and the left side shows a hint arrow.
        assertEquals("a_down", image(activity, R.id.d));
        assertEquals("arrow_hintb", image(activity, R.id.dl));
    }

    @Test
    public void aChosenTuningSetsTheStringsAndIsRememberedAsRecent() throws Exception {
        MainActivity activity = startWithMicrophone();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_tunings);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("Drop D"));
        Microphone.play(73.42);
        Screen.listen(1000);
        // 73.42 Hz is D2, the low string of Drop D, and the first string button now shows that
        // note.
        assertEquals("D2", ((Button) activity.findViewById(R.id.b1)).getText().toString());
        assertEquals("d_up", image(activity, R.id.d));

        activity = start();
        spinner = (Spinner) activity.findViewById(R.id.spinner_tunings);
        // After a restart the chosen tuning is expected at adapter position 2, so the choice is
        // remembered across starts.
        assertEquals("Drop D", spinner.getAdapter().getItem(2));
    }

    @Test
    public void tappingAStringLocksAndUnlocksIt() throws Exception {
        MainActivity activity = startWithMicrophone();
        Button a2 = (Button) activity.findViewById(R.id.b2);
        a2.performClick();
        // Tapping b2, the A2 string, locks it and announces the lock in a toast.
        assertEquals("A2 locked", ShadowToast.getTextOfLatestToast());
        Microphone.play(82.41);
        Screen.listen(1000);
        // 82.41 Hz is E2, 500 cents below the locked A2, so the reading stays on A2 and shows it
        // flat with the hint arrow.
        assertEquals("a_down", image(activity, R.id.d));
        assertEquals("arrow_hintb", image(activity, R.id.dl));

        a2.performClick();
        assertEquals("A2 unlocked", ShadowToast.getTextOfLatestToast());
        Screen.listen(1000);
        // Once the string is unlocked, the same tone is matched to its nearest string in the
        // tuning, E2.
        assertEquals("e_up", image(activity, R.id.d));
    }

    @Test
    public void theAboutButtonAndMenuItemOpenTheAboutScreen() {
        MainActivity activity = start();
        activity.findViewById(R.id.about).performClick();
        Intent fromButton = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), fromButton.getComponent().getClassName());

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_about)));
        Intent fromMenu = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), fromMenu.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, fromMenu).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void tipsShowOnTheFirstStartOnly() {
        start();
        assertNotNull(dialog("Tips"));
        // Clearing the recorded dialogs makes the second check see only what the second start
        // showed.
        ShadowDialog.reset();
        start();
        assertNull(dialog("Tips"));
    }

    @Test
    public void theRatePromptShowsFromTheThresholdAndOpensTheStore() {
        // Four launches is one below the threshold, so no prompt appears; the next block sets
        // five, which reaches it.
        app.getSharedPreferences("com.example.tunadroid", 0).edit().putLong("launch_count", 4).commit();
        start();
        assertNull(dialog("Rate this app"));

        app.getSharedPreferences("com.example.tunadroid", 0).edit().putLong("launch_count", 5).commit();
        MainActivity activity = start();
        dialog("Rate this app").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the running app's package name.
        assertEquals("market://details?id=com.ixbevel.tunadroid", store.getDataString());
    }

    @Test
    public void withoutTheMicrophoneAnErrorReportCanBeMailed() {
        MainActivity activity = start();
        // No permission is granted here, so starting leads to the microphone error dialog, whose
        // negative button sends the report.
        dialog("Error with microphone").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The mailto data is percent-encoded, so it is decoded before the test searches it for the
        // device model and the exception name.
        String body = Uri.decode(mail.getDataString());
        assertTrue(body.startsWith("mailto:"));
        assertTrue(body.contains(PhoneInfo.model()));
        assertTrue(body.contains("IllegalStateException"));
        assertTrue(activity.isFinishing());
    }
}
