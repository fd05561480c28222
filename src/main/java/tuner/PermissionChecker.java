/*
 * Reports the microphone permission state as a small int code and starts the system request. When
 * no rationale is due, the platform cannot tell "never asked" from "denied for good". For that
 * reason proceed() records a record_audio_asked flag in the app's private preferences, and
 * status() uses that flag as its last test.
 */
package tuner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells where the activity stands with the microphone permission, and asks for it.
 */
public class PermissionChecker {
    private static final String PERMISSION = Manifest.permission.RECORD_AUDIO;

    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("com.example.tunadroid", Context.MODE_PRIVATE);
    }

    /**
     * 1 granted; 3 denied and a rationale is due; 2 asked before, denied and no rationale is due
     * (denied for good); 0 never asked.
     */
    public int status() {
        // The order matters: a grant wins, then a due rationale, and only then does the stored
        // flag decide between 2 and 0.
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED) return 1;
        if (activity.shouldShowRequestPermissionRationale(PERMISSION)) return 3;
        return prefs().getBoolean("record_audio_asked", false) ? 2 : 0;
    }

    /**
     * Requests the permission; the answer comes back in the activity's onRequestPermissionsResult.
     */
    public void proceed() {
        prefs().edit().putBoolean("record_audio_asked", true).commit();
        activity.requestPermissions(new String[]{PERMISSION}, 1);
    }
}
