/*
 * Shows a usage tips dialog only the first time, remembered by the tips_shown flag in the app's
 * private preferences.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shows a few lines on using the tuner, on the first start only.
 */
public class TipsDialog {
    public static void showTipsIfNeeded(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("com.example.tunadroid", Context.MODE_PRIVATE);
        if (prefs.getBoolean("tips_shown", false)) return;
        // The flag is stored before the dialog appears, so however the dialog is closed it will
        // not show again.
        prefs.edit().putBoolean("tips_shown", true).commit();
        new AlertDialog.Builder(activity)
                .setTitle("Tips")
                .setMessage("Pick a tuning from the list, then play a string.\n"
                        + "Tap a string to lock the tuner on it; tap it again to unlock it.\n"
                        + "Chromatic mode shows any note.")
                .setPositiveButton("OK", null)
                .show();
    }
}
