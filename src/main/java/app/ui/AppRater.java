/*
 * Shows a rating dialog once the stored launch count in the app's private preferences reaches
 * five, unless the user has already chosen Rate or No thanks. Both of those buttons set the
 * rate_never flag. Later dismisses without writing anything, so the prompt comes back on the next
 * call.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a rating in the app store once the app has been started often enough.
 */
public class AppRater {
    private static final long LAUNCHES_UNTIL_PROMPT = 5;

    public static void maybeShowRatePrompt(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences("com.example.tunadroid", Context.MODE_PRIVATE);
        // The test is a strict less-than, so with launch_count at 4 the method returns, and at 5
        // or more the dialog shows.
        if (prefs.getBoolean("rate_never", false) || prefs.getLong("launch_count", 0) < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If the tuner helps you, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store is opened, so the prompt is not
                        // offered again whether or not the store opens.
                        prefs.edit().putBoolean("rate_never", true).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("rate_never", true).commit();
                    }
                })
                .show();
    }
}
