package s;

import android.app.Activity;

public class PermissionUtils {
    /**
     * Returns 0 (PackageManager.PERMISSION_GRANTED) when the activity holds the permission.
     */
    public static int check(Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }
}
